/*
 * Holds a Realm-storable list of adjusted close values read from JSON.
 */
package com.dortabex.currency.entity.yahoo

import com.google.gson.annotations.JsonAdapter
import com.dortabex.currency.network.CustomGsonTypeAdapterForRealm
import com.dortabex.currency.network.RealmDouble

import io.realm.RealmList
import io.realm.RealmObject

/**
 * Gson reads adjclose with ArrayToDoubleTypeAdapter, not its default handling; elements are
 * RealmDouble wrappers, and the list starts empty.
 */
open  class AdjcloseBean(@JsonAdapter(CustomGsonTypeAdapterForRealm.ArrayToDoubleTypeAdapter::class)
                         var adjclose: RealmList<RealmDouble> = RealmList()
                         ) : RealmObject()
