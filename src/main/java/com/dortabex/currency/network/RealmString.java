package com.dortabex.currency.network;

import io.realm.RealmObject;
import io.realm.com_dortabex_currency_network_RealmStringRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmString extends RealmObject implements com_dortabex_currency_network_RealmStringRealmProxyInterface {

    public String stringValue;

    public RealmString() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Starts as an empty string rather than null.
        realmSet$stringValue("");
    }

    /**
     * A null argument is stored as null; the empty-string default applies only to the no-arg
     * constructor.
     */
    public RealmString(String stringValue) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$stringValue("");
        realmSet$stringValue(stringValue);
    }

    @Override
    public String realmGet$stringValue() {
        return this.stringValue;
    }

    @Override
    public void realmSet$stringValue(String stringValue) {
        this.stringValue = stringValue;
    }

}
