/*
 * Debug logging, every message under the tag "Currency".
 */
package com.dortabex.currency.util

import android.util.Log

object BaseLogUtil {
    @JvmStatic
    fun d(msg: String) {
        Log.d("Currency", msg)
    }
}
