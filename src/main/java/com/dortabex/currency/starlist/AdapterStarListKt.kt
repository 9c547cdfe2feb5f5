package com.dortabex.currency.starlist

/**
 * View types for AdapterStarList, which only compares them, so they just need to differ.
 */
const val ITEM_EMPTY = 1
const val ITEM_DATA = 0
