package com.dortabex.currency.network;

import io.realm.RealmObject;
import io.realm.com_dortabex_currency_network_RealmDoubleRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmDouble extends RealmObject implements com_dortabex_currency_network_RealmDoubleRealmProxyInterface {

    public double doubleValue;

    /**
     * Realm needs this public no-arg constructor; the context is injected only when this is a
     * managed proxy.
     */
    public RealmDouble() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$doubleValue(0.0);
    }

    public RealmDouble(double doubleValue) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$doubleValue(0.0);
        // Overwrites the default just set, so the stored value is the argument.
        realmSet$doubleValue(doubleValue);
    }

    @Override
    public double realmGet$doubleValue() {
        return this.doubleValue;
    }

    @Override
    public void realmSet$doubleValue(double doubleValue) {
        this.doubleValue = doubleValue;
    }

}
