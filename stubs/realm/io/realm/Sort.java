// Stand-in for Realm Java, written for this project: a small working object store, because
// Realm's native library and bytecode transformer cannot run under Robolectric.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
