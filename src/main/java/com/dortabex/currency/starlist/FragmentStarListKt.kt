package com.dortabex.currency.starlist

/**
 * File-private, so only code in this file can use this key.
 */
private const val IS_PHONE = "isPhone"
