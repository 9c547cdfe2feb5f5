// Stand-in for Realm Java, written for this project: a small working object store, because
// Realm's native library and bytecode transformer cannot run under Robolectric.
package io.realm;

/** The accessors com.dortabex.currency.network.RealmInt overrides. */
public interface com_dortabex_currency_network_RealmIntRealmProxyInterface {
    int realmGet$intValue();

    void realmSet$intValue(int intValue);
}
