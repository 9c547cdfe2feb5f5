/*
 * Realm-stored holder for close values; Gson reads the close field through the named custom
 * adapter instead of its default handling.
 */
package com.dortabex.currency.entity.yahoo

import com.google.gson.annotations.JsonAdapter
import com.dortabex.currency.network.CustomGsonTypeAdapterForRealm
import com.dortabex.currency.network.RealmDouble

import io.realm.RealmList
import io.realm.RealmObject

open class QuoteBean(
        @JsonAdapter(CustomGsonTypeAdapterForRealm.ArrayToDoubleTypeAdapter::class)
        var close: RealmList<RealmDouble> = RealmList()
) : RealmObject()
