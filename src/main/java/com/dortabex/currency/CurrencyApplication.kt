/*
 * Initializes Realm once when the process starts, before any screen opens.
 */
package com.dortabex.currency

import android.app.Application
import io.realm.Realm

class CurrencyApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Realm.init(this)
    }
}
