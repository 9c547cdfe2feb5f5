/*
 * Realm-stored result linking a search code, range and interval to its meta, indicators and
 * timestamps.
 */
package com.dortabex.currency.entity.yahoo

import com.google.gson.annotations.JsonAdapter
import com.dortabex.currency.network.CustomGsonTypeAdapterForRealm
import com.dortabex.currency.network.RealmLong

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ResultBean(
        @PrimaryKey
        var key: String = "",
        var searchCode: String = "",
        var range: String = "",
        var interval: String = "",
        var meta: MetaBean? = null,
        var indicators: IndicatorsBean? = null,

        @JsonAdapter(CustomGsonTypeAdapterForRealm.ArrayToLongTypeAdapter::class)
        var timestamp: RealmList<RealmLong> = RealmList()
) : RealmObject()
