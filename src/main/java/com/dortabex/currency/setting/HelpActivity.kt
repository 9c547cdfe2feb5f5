/*
 * Shows a static help screen by inflating activity_help through BaseActivity; all four setup hooks
 * here are empty, so it loads nothing.
 */
package com.dortabex.currency.setting

import android.os.Bundle
import com.dortabex.currency.R
import com.dortabex.currency.base.BaseActivity

class HelpActivity : BaseActivity() {

    override fun getLayout(): Int {
        return R.layout.activity_help
    }

    override fun initP() {
    }

    override fun initView(savedInstanceState: Bundle?) {
    }

    override fun requestServer() {
    }

    override fun getDataFromLastView() {
    }

}
