// Stand-in for Realm Java, written for this project: a small working object store, because
// Realm's native library and bytecode transformer cannot run under Robolectric.
package io.realm;

import java.io.Serializable;

/**
 * Base of stored classes. Serializable because the store saves itself with Java serialization.
 * Bookkeeping fields are transient, so neither Gson nor the store's field copying sees them.
 */
public abstract class RealmObject implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Set once this object has been deleted from the store. */
    transient boolean realmDeleted;

    /** False once deleted from the store; true otherwise, unmanaged objects included. */
    public boolean isValid() {
        return !realmDeleted;
    }

    /** Removes this object from its table. */
    public void deleteFromRealm() {
        Realm.delete(this);
    }
}
