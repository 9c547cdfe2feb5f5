package com.dortabex.currency.chart

/**
 * Argument keys; the strings match the intent extra names ActivityChart reads.
 */
private const val IS_PHONE = "isPhone"
private const val KEY = "key"
private const val CODE = "code"
private const val RANGE = "range"
private const val INTERVAL = "interval"
