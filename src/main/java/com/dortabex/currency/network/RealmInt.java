package com.dortabex.currency.network;

import io.realm.RealmObject;
import io.realm.com_dortabex_currency_network_RealmIntRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmInt extends RealmObject implements com_dortabex_currency_network_RealmIntRealmProxyInterface {

    public int intValue;

    public RealmInt() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$intValue(0);
    }

    /**
     * Used by ArrayToIntTypeAdapter, which passes 0 for unreadable elements.
     */
    public RealmInt(int intValue) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$intValue(0);
        realmSet$intValue(intValue);
    }

    /**
     * Realm's generated proxy overrides these accessors to read and write the database for managed
     * instances.
     */
    @Override
    public int realmGet$intValue() {
        return this.intValue;
    }

    @Override
    public void realmSet$intValue(int intValue) {
        this.intValue = intValue;
    }

}
