package com.dortabex.currency.util

import java.util.Locale
import java.util.TimeZone

object BaseDeviceInfoUtil {
    /**
     * The language BaseActivity applied, e.g. "zh-CN" or "en".
     */
    @JvmStatic
    fun getSystemLanguage(): String = Locale.getDefault().toLanguageTag()

    @JvmStatic
    fun getTimeZone(): String = TimeZone.getDefault().id
}
