/*
 * Lets the user pick one of four fixed base amounts: 10, 100, 1000 or 10000. The choice is stored
 * as a float under the key that ActivitySetting reads, and RESULT_OK is returned so that screen
 * redisplays it. Leaving through home stores nothing and sets no result, so the caller does not
 * refresh.
 */
package com.dortabex.currency.setting

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.dortabex.currency.R
import com.dortabex.currency.base.BaseActivity
import com.dortabex.currency.base.initToolbar
import com.dortabex.currency.base.setClicker
import com.dortabex.currency.util.BaseSPUtil

class BasicMoneyActivity : BaseActivity(), View.OnClickListener {

    override fun getDataFromLastView() {

    }

    override fun getLayout(): Int {
        return R.layout.activity_basic_money
    }

    override fun initP() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolbar(this, toolbar, getString(R.string.settingBaseMoney), true)
        setClicker(this, findViewById(R.id.tvBasicMoney10), findViewById(R.id.tvBasicMoney100), findViewById(R.id.tvBasicMoney1000), findViewById(R.id.tvBasicMoney10000))
    }

    override fun requestServer() {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvBasicMoney10 -> saveData(10F)
            R.id.tvBasicMoney100 -> saveData(100F)
            R.id.tvBasicMoney1000 -> saveData(1000F)
            R.id.tvBasicMoney10000 -> saveData(10000F)
        }
    }

    /**
     * Tapping the 1000 row stores 1000F and closes the screen. setResult must come before finish
     * so that the caller's launcher receives RESULT_OK.
     */
    private fun saveData(money: Float) {
        BaseSPUtil.getInstance(this).put("key_default_base_money", money)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
