/*
 * Realm-stored metadata for a chart result: currency, symbol, exchange and timezone names, first
 * trade date and GMT offset as Int, previous close, current trading period and data granularity.
 */
package com.dortabex.currency.entity.yahoo

import com.google.gson.annotations.JsonAdapter
import com.dortabex.currency.network.CustomGsonTypeAdapterForRealm
import com.dortabex.currency.network.RealmString

import io.realm.RealmList
import io.realm.RealmObject

/**
 * String fields are nullable yet default to empty; validRanges is parsed by
 * ArrayToStringTypeAdapter into RealmString elements.
 */
open class MetaBean(
        var currency: String? = "",
        var symbol: String? = "",
        var exchangeName: String? = "",
        var instrumentType: String? = "",
        var firstTradeDate: Int = 0,
        var gmtoffset: Int = 0,
        var timezone: String? = "",
        var exchangeTimezoneName: String? = "",
        var chartPreviousClose: Double = 0.0,
        var currentTradingPeriod: CurrentTradingPeriodBean? = null,
        var dataGranularity: String? = "",
        @JsonAdapter(CustomGsonTypeAdapterForRealm.ArrayToStringTypeAdapter::class)
        var validRanges: RealmList<RealmString> = RealmList()
) : RealmObject()
