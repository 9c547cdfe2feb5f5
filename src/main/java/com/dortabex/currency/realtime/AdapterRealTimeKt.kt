@file:JvmName("AdapterRealTimeKt")

package com.dortabex.currency.realtime

/**
 * View types returned by getItemViewType; the two values must differ.
 */
const val ITEM_DATA = 0
const val ITEM_EMPTY = 1
