/*
 * Loads a web page whose address comes from the launching intent's "param_website" extra, and
 * keeps it in the web view for the first page only. initView depends on website having been filled
 * by getDataFromLastView, and it titles the toolbar only for the two fixed addresses.
 */
package com.dortabex.currency.web

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.dortabex.currency.R
import com.dortabex.currency.base.BaseActivity
import com.dortabex.currency.base.initToolbar

class ActivityWeb : BaseActivity() {
    private var website: String = ""
    override fun getDataFromLastView() {
        val bundle = this.intent.extras
        if (null != bundle) {
            // A missing key yields the empty default rather than null, so website stays non-null.
            website = bundle.getString("param_website", "")
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Any other address gets no initToolbar call at all.
        if ("https://www.company.example/xrate_ur.html" == website) {
            initToolbar(this, findViewById(R.id.toolbar), getString(R.string.settingUserAgreement), true)
        }

        if ("https://www.company.example/xrate_pp.html" == website) {
            initToolbar(this, findViewById(R.id.toolbar), getString(R.string.settingPrivacy), true)
        }
        // Links clicked inside the page are opened by an external app
        findViewById<WebView>(R.id.web).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Returning false lets the WebView load the request itself.
                if (request == null) return false
                return try {
                    this@ActivityWeb.startActivity(Intent(Intent.ACTION_VIEW, request.url))
                    true
                } catch (ignore: Exception) {
                    false
                }
            }
        }

        findViewById<WebView>(R.id.web).loadUrl(website)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Finishing does not consume the event; super still receives it.
        if (item.itemId == android.R.id.home) finish()

        return super.onOptionsItemSelected(item)
    }

    override fun getLayout(): Int = R.layout.activity_web

    override fun initP() {
    }

    override fun requestServer() {
    }
}
