/*
 * Wraps one int as a Realm object for storage in a RealmList.
 */
package com.dortabex.currency.network;

import io.realm.RealmObject;

public class RealmInt extends RealmObject {

    public int intValue;

    public RealmInt() {
    }

    public RealmInt(int intValue) {
        this.intValue = intValue;
    }

}
