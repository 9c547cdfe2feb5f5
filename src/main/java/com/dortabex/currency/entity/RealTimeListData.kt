/*
 * Non-Realm holder of key, code, flagName and a required exchange.
 */
package com.dortabex.currency.entity

class RealTimeListData(
    var key: Int = 0,
    var code: String = "",
    var flagName: String = "",
    var exchange: Double
)
