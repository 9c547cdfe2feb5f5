/*
 * Wraps one double as a Realm object, so that arrays of doubles can be stored in a RealmList.
 */
package com.dortabex.currency.network;

import io.realm.RealmObject;

public class RealmDouble extends RealmObject {

    public double doubleValue;

    /**
     * Realm needs this public no-arg constructor.
     */
    public RealmDouble() {
    }

    public RealmDouble(double doubleValue) {
        this.doubleValue = doubleValue;
    }

}
