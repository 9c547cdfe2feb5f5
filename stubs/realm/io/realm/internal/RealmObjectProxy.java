// Stand-in for Realm Java, written for this project: a small working object store, because
// Realm's native library and bytecode transformer cannot run under Robolectric.
package io.realm.internal;

/** Never implemented here: the stand-in stores plain objects, not generated proxies. */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
