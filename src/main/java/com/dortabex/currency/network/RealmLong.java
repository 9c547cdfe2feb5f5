package com.dortabex.currency.network;

import io.realm.RealmObject;
import io.realm.com_dortabex_currency_network_RealmLongRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RealmLong extends RealmObject implements com_dortabex_currency_network_RealmLongRealmProxyInterface {

    public long longValue;

    /**
     * Realm requires a public no-arg constructor; it starts the value at 0L.
     */
    public RealmLong() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$longValue(0L);
    }

    /**
     * ArrayToLongTypeAdapter passes 0L for elements it cannot read as a long.
     */
    public RealmLong(long longValue) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$longValue(0L);
        realmSet$longValue(longValue);
    }

    @Override
    public long realmGet$longValue() {
        return this.longValue;
    }

    @Override
    public void realmSet$longValue(long longValue) {
        this.longValue = longValue;
    }

}
