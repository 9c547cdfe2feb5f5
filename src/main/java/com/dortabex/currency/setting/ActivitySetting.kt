/*
 * Settings screen that shows the stored base amount and decimal format from BaseSPUtil and routes
 * each row click to a child screen, a share chooser, the app store or an agreement dialog. The
 * base amount and decimal rows open their editors through result launchers. On RESULT_OK, those
 * launchers re-read the same preference keys, so the stored value is the only link between the
 * screens. The agreement dialog is built once, kept in a field and dismissed in onDestroy.
 */
package com.dortabex.currency.setting

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import com.dortabex.currency.R
import com.dortabex.currency.base.BaseActivity
import com.dortabex.currency.base.initToolbar
import com.dortabex.currency.base.setClicker
import com.dortabex.currency.setting.language.ActivityLanguage
import com.dortabex.currency.util.BaseSPUtil
import com.dortabex.currency.web.ActivityWeb

class ActivitySetting : BaseActivity(), View.OnClickListener {

    override fun getDataFromLastView() {

    }

    override fun getLayout(): Int {
        return R.layout.activity_setting
    }

    override fun initP() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initToolbar(this, toolbar, getString(R.string.titleSetting), true)
        // One listener serves every row, and onClick picks the action by view id.
        setClicker(this, findViewById(R.id.rlBaseMoney), findViewById(R.id.rlNum), findViewById(R.id.rlLanguage), findViewById(R.id.rlShare), findViewById(R.id.rlHelp), findViewById(R.id.rlStar), findViewById(R.id.rlFeedback), findViewById(R.id.rlCheckUpdate), findViewById(R.id.rlUserAgreement), findViewById(R.id.rlPrivacy))
        // The defaults 100 and "0.000" appear when nothing is stored yet. A stored 10F shows as
        // "10.0" through Float.toString.
        findViewById<TextView>(R.id.tvBaseMoney).text = BaseSPUtil.getInstance(this).getFloat("key_default_base_money", 100F).toString()
        findViewById<TextView>(R.id.tvNum).text = BaseSPUtil.getInstance(this).getString("value_decimal_num_str", "0.000").toString()
    }

    override fun requestServer() {

    }

    /**
     * Launchers are created as property initializers because AndroidX requires registration before
     * the activity is started.
     */
    private val launcherBasicMoneyActivity = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            findViewById<TextView>(R.id.tvBaseMoney).text = BaseSPUtil.getInstance(this).getFloat("key_default_base_money", 100F).toString()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rlBaseMoney -> launcherBasicMoneyActivity.launch(Intent(this, BasicMoneyActivity::class.java))
            R.id.rlNum -> launcherDecimalNumActivity.launch(Intent(this, DecimalNumActivity::class.java))
            R.id.rlLanguage -> startActivity(Intent(this, ActivityLanguage::class.java))
            R.id.rlHelp -> startActivity(Intent(this, HelpActivity::class.java))
            R.id.rlShare -> share()
            // Feedback, rating and update check all open the same store page.
            R.id.rlFeedback, R.id.rlStar, R.id.rlCheckUpdate -> openStore()
            R.id.rlUserAgreement, R.id.rlPrivacy -> showUserAgreementAndPrivacyPolicy()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home closes the screen, and super still runs, so the return value is whatever the base
        // class gives.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private val launcherDecimalNumActivity = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            findViewById<TextView>(R.id.tvNum).text = BaseSPUtil.getInstance(this).getString("value_decimal_num_str", "0.000").toString()
        }
    }

    private fun share() {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.shareTitle))
        // shareTemp is formatted with the content first and the address second.
        val text = String.format(getString(R.string.shareTemp), getString(R.string.shareContent), getString(R.string.shareAddress))
        intent.putExtra(Intent.EXTRA_TEXT, text)
        startActivity(Intent.createChooser(intent, getString(R.string.shareTitle)))
    }

    /**
     * Starting the market URI throws when no app can handle it; the exception is caught here and a
     * toast is shown instead.
     */
    private fun openStore() {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${packageName}"))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, R.string.toast_open_store_fail, Toast.LENGTH_SHORT).show()
        }
    }

    private var agreeDialog: AlertDialog? = null
    /**
     * The dialog is not cancelable, so it closes only through agree or disagree. Both of these
     * clear the flag that asks for the dialog to be shown, and only agree stores consent as true.
     */
    private fun showUserAgreementAndPrivacyPolicy() {
        if (agreeDialog == null) {
            agreeDialog = AlertDialog.Builder(this).setView(R.layout.view_for_privacy_policy).setCancelable(false).create()
        }
        // Listeners are bound after show because the dialog's custom view is inflated when it is
        // first shown. They are set again on each call.
        if (agreeDialog != null && !agreeDialog!!.isShowing) agreeDialog!!.show()
        agreeDialog?.findViewById<TextView>(R.id.user_agreement)?.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("param_website", "https://www.company.example/xrate_ur.html")
            val intent = Intent(this, ActivityWeb::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
        agreeDialog?.findViewById<TextView>(R.id.privacy_policy)?.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("param_website", "https://www.company.example/xrate_pp.html")
            val intent = Intent(this, ActivityWeb::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
        agreeDialog?.findViewById<Button>(R.id.agree)?.setOnClickListener {
            BaseSPUtil.getInstance(this).put("key_show_user_agreement_and_privacy_policy", false)
            BaseSPUtil.getInstance(this).put("key_user_agree_user_agreement_and_privacy_policy", true)
            agreeDialog?.dismiss()
        }
        agreeDialog?.findViewById<Button>(R.id.disagree)?.setOnClickListener {
            BaseSPUtil.getInstance(this).put("key_show_user_agreement_and_privacy_policy", false)
            BaseSPUtil.getInstance(this).put("key_user_agree_user_agreement_and_privacy_policy", false)
            agreeDialog?.dismiss()
        }
    }

    /**
     * Dismissing here keeps the dialog window from outliving the activity.
     */
    override fun onDestroy() {
        agreeDialog?.dismiss()
        super.onDestroy()
    }
}
