/*
 * Plain holder, not a RealmObject, for an optional error and results.
 */
package com.dortabex.currency.entity.yahoo

import java.util.ArrayList

open class QuoteResponseBean(var error: String? = null, var result: ArrayList<StarQuoteBean> = ArrayList())
