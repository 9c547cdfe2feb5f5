/*
 * Lists the languages the user can choose and posts EventChangeLanguage on the default EventBus
 * after a choice. The list starts with a localized default entry followed by fourteen fixed names.
 * The adapter receives the saved "key_language" index as its initial highlight. It stores the new
 * index itself and only then calls onLanguageClick here.
 */
package com.dortabex.currency.setting.language

import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortabex.currency.R
import com.dortabex.currency.base.BaseActivity
import com.dortabex.currency.base.EventChangeLanguage
import com.dortabex.currency.base.initToolbar
import com.dortabex.currency.util.BaseSPUtil
import org.greenrobot.eventbus.EventBus

class ActivityLanguage : BaseActivity(), AdapterLanguage.OnLanguageClickListener {
    /**
     * An entry's index in this list is the value kept under "key_language": 0 is the default entry
     * and 1 is English. Reordering the adds would point saved indices at other languages.
     */
    private val languageList: ArrayList<String> = ArrayList()

    override fun getLayout(): Int {
        return R.layout.activity_language
    }

    override fun initP() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        initToolbar(this, findViewById(R.id.toolbar), getString(R.string.titleLanguage), true)

        languageList.add(getString(R.string.langDefault))
        languageList.add("English")
        languageList.add("Deutsch")
        languageList.add("Español")
        languageList.add("Français")
        languageList.add("Русский язык")
        languageList.add("Português")
        languageList.add("हिन्दी")
        languageList.add("العربية")
        languageList.add("বাংলা ভাষার")
        languageList.add("Melayu")
        languageList.add("日本語")
        languageList.add("한국어")
        languageList.add("简体中文")
        languageList.add("繁體中文")
        findViewById<RecyclerView>(R.id.rvLanguage).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // With nothing saved, the fallback 0 highlights the default entry.
        findViewById<RecyclerView>(R.id.rvLanguage).adapter =
            AdapterLanguage(
                BaseSPUtil.getInstance(this).getInt("key_language", 0),
                languageList, this
            )
    }

    override fun requestServer() {
    }

    /**
     * The adapter has already saved the new index by the time this runs, so event handlers can
     * read the new value.
     */
    override fun onLanguageClick() {
        EventBus.getDefault().post(EventChangeLanguage())
    }

    override fun getDataFromLastView() {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up closes the screen; the result from super is still returned.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
