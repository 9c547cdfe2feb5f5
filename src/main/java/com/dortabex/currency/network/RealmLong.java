/*
 * Wraps one long as a Realm object for storage in a RealmList.
 */
package com.dortabex.currency.network;

import io.realm.RealmObject;

public class RealmLong extends RealmObject {

    public long longValue;

    public RealmLong() {
    }

    public RealmLong(long longValue) {
        this.longValue = longValue;
    }

}
