/*
 * Typed get and put over one preferences store, read and written by screens, launch flags and
 * tests.
 */
package com.dortabex.currency.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings and flags, all in one SharedPreferences file.
 */
class BaseSPUtil private constructor(context: Context) {

    /**
     * LauncherActivityTest clears this same file by its name "currency_settings", so the name is
     * shared with the tests.
     */
    private val sp: SharedPreferences = context.getSharedPreferences("currency_settings", Context.MODE_PRIVATE)

    fun getInt(key: String, defValue: Int): Int = sp.getInt(key, defValue)

    fun getBoolean(key: String, defValue: Boolean): Boolean = sp.getBoolean(key, defValue)

    fun getFloat(key: String, defValue: Float): Float = sp.getFloat(key, defValue)

    fun getString(key: String, defValue: String): String? = sp.getString(key, defValue)

    fun getLong(key: String, defValue: Long): Long = sp.getLong(key, defValue)

    /**
     * Each put uses apply(): memory updates at once and disk in the background, so a read right
     * after sees the new value.
     */
    fun put(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    fun put(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun put(key: String, value: Float) = sp.edit().putFloat(key, value).apply()

    fun put(key: String, value: String) = sp.edit().putString(key, value).apply()

    fun put(key: String, value: Long) = sp.edit().putLong(key, value).apply()

    companion object {
        @JvmStatic
        fun getInstance(context: Context?): BaseSPUtil = BaseSPUtil(context!!.applicationContext)
    }
}
