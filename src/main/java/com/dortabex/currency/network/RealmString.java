/*
 * Wraps one string as a Realm object; the no-arg constructor leaves the field empty rather than
 * null.
 */
package com.dortabex.currency.network;

import io.realm.RealmObject;

public class RealmString extends RealmObject {

    public String stringValue = "";

    public RealmString() {
    }

    public RealmString(String stringValue) {
        this.stringValue = stringValue;
    }

}
