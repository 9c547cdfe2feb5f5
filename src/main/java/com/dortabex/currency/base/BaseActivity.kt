package com.dortabex.currency.base

import android.content.res.Resources
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dortabex.currency.util.BaseSPUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Locale

/**
 * Every screen: applies the saved language, sets getLayout() as the content view, then calls
 * initP(), getDataFromLastView(), initView(savedInstanceState) and requestServer() in that order.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayout(): Int

    abstract fun initP()

    abstract fun getDataFromLastView()

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun requestServer()

    override fun onCreate(savedInstanceState: Bundle?) {
        applyLanguage()
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(getLayout())
        initP()
        getDataFromLastView()
        initView(savedInstanceState)
        requestServer()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * ActivityLanguage saved a new choice: every open screen is rebuilt in that language.
     */
    @Subscribe
    fun onChangeLanguage(event: EventChangeLanguage) {
        recreate()
    }

    /**
     * "key_language" is an index into ActivityLanguage's list; 0 follows the system.
     */
    private fun applyLanguage() {
        val locale = when (BaseSPUtil.getInstance(this).getInt("key_language", 0)) {
            1 -> Locale.ENGLISH
            2 -> Locale.GERMAN
            3 -> Locale("es")
            4 -> Locale.FRENCH
            5 -> Locale("ru")
            6 -> Locale("pt")
            7 -> Locale("hi")
            8 -> Locale("ar")
            9 -> Locale("bn")
            10 -> Locale("ms")
            11 -> Locale.JAPANESE
            12 -> Locale.KOREAN
            13 -> Locale.SIMPLIFIED_CHINESE
            14 -> Locale.TRADITIONAL_CHINESE
            else -> Resources.getSystem().configuration.locale
        }
        Locale.setDefault(locale)
        val configuration = resources.configuration
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
