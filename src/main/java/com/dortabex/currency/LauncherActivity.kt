/*
 * Sets up the launch screen: it seeds the Realm Currency table from the bundled currency_code.json
 * asset, then asks the user to accept the agreement dialog and may show a splash ad before opening
 * MainActivity. initView does the data seeding, and requestServer starts the dialog flow.
 * Accepting, or a consent stored earlier, leads to showAdOrToMain, which either loads a SplashAD
 * or calls toMainActivity directly. The ad listener, isAdClick and onResume together decide when
 * to navigate, and countDownTimer is cancelled in onDestroy.
 */
package com.dortabex.currency

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import com.dortabex.currency.base.BaseActivity
import com.dortabex.currency.entity.Currency
import com.dortabex.currency.main.MainActivity
import com.dortabex.currency.util.BaseFirstLaunch
import com.dortabex.currency.util.BaseSPUtil
import com.dortabex.currency.web.ActivityWeb
import io.realm.Realm

class LauncherActivity : BaseActivity() {
    /**
     * Kept as a field so the button listeners can dismiss the same dialog they were found in.
     */
    private var agreeDialog: AlertDialog? = null

    private val baseFirstLaunch = BaseFirstLaunch()

    override fun initP() {
    }

    override fun getDataFromLastView() {

    }

    override fun getLayout(): Int {
        return R.layout.activity_launcher
    }

    override fun initView(savedInstanceState: Bundle?) {
        baseFirstLaunch.setFirstLaunchTime(applicationContext)
        val realm = Realm.getDefaultInstance()
        val results =
            realm.where(Currency::class.java).findAll()
        // An empty table seeds it from the asset; createAllFromJson has to run inside a Realm
        // write transaction, hence the begin/commit pair around it.
        if (results.isEmpty()) {
            realm.beginTransaction()
            realm.createAllFromJson(
                Currency::class.java,
                assets.open("currency_code.json")
            )
            realm.commitTransaction()
        } else {
            // Reload the bundled currency list when coming from an older app version
            if (BaseSPUtil.getInstance(this).getInt("key_last_app_version_code", 1) < 45) {
                // The stored code defaults to 1 when never written, so a missing key also triggers
                // the reload; a stored 44 reloads, a stored 45 keeps the current rows.
                realm.beginTransaction()
                // Existing rows are removed first so only the entries from the asset remain after
                // the reload.
                results.deleteAllFromRealm()
                realm.createAllFromJson(
                    Currency::class.java,
                    assets.open("currency_code.json")
                )
                realm.commitTransaction()
            }
        }
        // Stored after the first seed too, so that the next launch keeps the table as it is.
        BaseSPUtil.getInstance(this).put("key_last_app_version_code", 45)
        // Closes the instance opened at the start of this method.
        realm.close()
    }

    override fun requestServer() {
        showUserAgreementAndPrivacyPolicy()
    }

    private fun showUserAgreementAndPrivacyPolicy() {
        // Defaults to true, so the dialog appears on every launch until the agree button writes
        // false.
        val showUserAgreementAndPrivacyPolicy = BaseSPUtil.getInstance(this)
            .getBoolean("key_show_user_agreement_and_privacy_policy", true)
        if (showUserAgreementAndPrivacyPolicy) {
            // Not cancelable, so only the agree or disagree buttons can close it and the flow
            // cannot stall on a dismissed dialog.
            agreeDialog = AlertDialog.Builder(this)
                .setView(R.layout.view_for_privacy_policy)
                .setCancelable(false)
                .create()
            agreeDialog?.show()

            // These lookups run after show(), because the custom view is inflated only once the
            // dialog is shown; before that they return null and the safe calls would attach no
            // listeners.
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
            // Stores both flags so later launches skip the dialog and go straight to
            // showAdOrToMain.
            agreeDialog?.findViewById<Button>(R.id.agree)?.setOnClickListener {
                BaseSPUtil.getInstance(this).put("key_show_user_agreement_and_privacy_policy", false)
                BaseSPUtil.getInstance(this)
                    .put("key_user_agree_user_agreement_and_privacy_policy", true)
                agreeDialog?.dismiss()
                showAdOrToMain()
            }
            // Disagreeing keeps the dialog flag true and closes the launcher without ever opening
            // MainActivity.
            agreeDialog?.findViewById<Button>(R.id.disagree)?.setOnClickListener {
                BaseSPUtil.getInstance(this).put("key_show_user_agreement_and_privacy_policy", true)
                BaseSPUtil.getInstance(this)
                    .put("key_user_agree_user_agreement_and_privacy_policy", false)
                agreeDialog?.dismiss()
                finish()
            }
        } else {
            showAdOrToMain()
        }
    }

    private var countDownTimer: CountDownTimer? = null
    /**
     * Set when the ad is clicked; it stops onADDismissed from navigating and makes onResume open
     * MainActivity when the user comes back from the ad.
     */
    private var isAdClick = false

    var splashAD: SplashAD? = null
    private fun showAdOrToMain() {
        // The ad is only requested when isMoreThenOneDay returns true; otherwise the user waits on
        // the timed path.
        if (baseFirstLaunch.isMoreThenOneDay(this)) {
            splashAD = SplashAD(this, "YOUR_SPLASH_POS_ID", object : SplashADListener {
                override fun onADDismissed() {
                    if (!isAdClick) {
                        toMainActivity(false)
                    }
                }

                // With no ad, navigation falls back to the 2-second timed path.
                override fun onNoAD(error: AdError) {
                    toMainActivity(true)
                }

                override fun onADClicked() {
                    isAdClick = true
                }

                override fun onADExposure() {

                }

                override fun onADPresent() {

                }

                override fun onADTick(millisUntilFinished: Long) {

                }

                override fun onADLoaded(expireTimestamp: Long) {
                    // Download confirmation is shown as an app dialog whose buttons pass the
                    // user's choice back through the SDK callback.
                    splashAD?.setDownloadConfirmListener { activity, _, _, downloadConfirmCallBack ->
                        AlertDialog.Builder(activity)
                            .setMessage(R.string.ad_alert_message)
                            .setPositiveButton(R.string.ad_alert_confirm) { _, _ ->
                                downloadConfirmCallBack.onConfirm()
                            }.setNegativeButton(R.string.ad_alert_cancel) { _, _ ->
                                downloadConfirmCallBack.onCancel()
                            }
                            .create()
                            .show()
                    }
                }
            })
            splashAD?.setDeveloperLogo(R.mipmap.ic_launcher_round)
            splashAD?.fetchFullScreenAndShowIn(findViewById<FrameLayout>(R.id.ad_container))
        } else {
            toMainActivity(true)
        }
    }

    private fun toMainActivity(needCountDown: Boolean) {
        if (needCountDown) {
            // 2000 ms total with a 1000 ms interval: onFinish fires after about two seconds; the
            // ticks do nothing.
            countDownTimer = object : CountDownTimer(2000, 1000) {
                override fun onTick(millisUntilFinished: Long) {

                }

                override fun onFinish() {
                    startActivity(Intent(this@LauncherActivity, MainActivity::class.java))
                    finish()
                }
            }
            countDownTimer?.start()
        } else {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // After an ad click the user left for the ad's target; on return the launcher moves on
        // immediately.
        if (isAdClick) {
            toMainActivity(false)
        }
    }

    override fun onDestroy() {
        // Cancelling stops onFinish from starting MainActivity after this activity is destroyed.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes these keys so they do not reach the default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            true // 禁止返回键和Home键
        } else super.onKeyDown(keyCode, event)
    }
}
