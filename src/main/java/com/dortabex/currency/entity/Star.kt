/*
 * Defines a Realm-stored record for a currency pair, holding each side's name and flag, a search
 * code, an optional quote and an amount.
 */
package com.dortabex.currency.entity

import com.dortabex.currency.entity.yahoo.StarQuoteBean

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * All parameters have defaults, which gives Realm its no-argument constructor; key is the primary
 * key and money starts at 100.0.
 */
open class Star(
        @PrimaryKey var key: Int = 0,
        var searchCode: String = "",
        var currencyFromName: String = "",
        var currencyFromFlag: String = "",
        var currencyToName: String = "",
        var currencyToFlag: String = "",
        var starQuoteBean: StarQuoteBean? = null,
        var sortNum: Int = 0, //用于排序
        var isDelete: Boolean = false,
        var money: Double = 100.00
) : RealmObject()
