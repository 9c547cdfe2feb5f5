// Stand-in for Realm Java, written for this project: a small working object store, because
// Realm's native library and bytecode transformer cannot run under Robolectric.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/** A snapshot of a query's matches (not auto-updating). */
public class RealmResults<E> extends ArrayList<E> {
    private static final long serialVersionUID = 1L;

    RealmResults(Collection<E> rows) {
        super(rows);
    }

    /** Removes every object here from the store, marks it invalid, and empties this list. */
    public boolean deleteAllFromRealm() {
        boolean any = false;
        for (E row : this) {
            any |= Realm.delete(row);
        }
        clear();
        return any;
    }
}
