package com.dortabex.currency.entity.yahoo

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * One quote, keyed by Yahoo's symbol such as "USDCNY=X"; every parameter has a default.
 */
open class StarQuoteBean(
        @PrimaryKey
        var symbol: String = "",
        var regularMarketPrice: Double = 0.0,
        var regularMarketChange: Double = 0.0,
        var regularMarketChangePercent: Double = 0.0
) : RealmObject()
