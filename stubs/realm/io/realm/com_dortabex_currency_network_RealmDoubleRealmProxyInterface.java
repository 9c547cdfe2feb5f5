// Stand-in for Realm Java, written for this project: a small working object store, because
// Realm's native library and bytecode transformer cannot run under Robolectric.
package io.realm;

/** The accessors com.dortabex.currency.network.RealmDouble overrides. */
public interface com_dortabex_currency_network_RealmDoubleRealmProxyInterface {
    double realmGet$doubleValue();

    void realmSet$doubleValue(double doubleValue);
}
