/*
 * Pairs an exchange rate with a Long timestamp as one chart point.
 */
package com.dortabex.currency.entity

class ChartMark(
    var exchange: Double,//汇率
    var timestamp: Long
)
