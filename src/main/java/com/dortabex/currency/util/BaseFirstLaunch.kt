package com.dortabex.currency.util

import android.content.Context
import android.text.format.DateUtils

/**
 * Remembers the first launch; ads wait until more than a day has passed since it.
 */
class BaseFirstLaunch {

    fun setFirstLaunchTime(context: Context) {
        if (BaseSPUtil.getInstance(context).getLong(KEY_FIRST_LAUNCH_TIME, 0L) == 0L) {
            BaseSPUtil.getInstance(context).put(KEY_FIRST_LAUNCH_TIME, System.currentTimeMillis())
        }
    }

    fun isMoreThenOneDay(context: Context): Boolean {
        val first = BaseSPUtil.getInstance(context).getLong(KEY_FIRST_LAUNCH_TIME, 0L)
        return first != 0L && System.currentTimeMillis() - first > DateUtils.DAY_IN_MILLIS
    }

    companion object {
        private const val KEY_FIRST_LAUNCH_TIME = "key_first_launch_time"
    }
}
