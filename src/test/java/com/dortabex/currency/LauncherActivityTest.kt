/*
 * Robolectric tests of the launch flow: the consent dialog with its agree, disagree and link
 * buttons, the move to the main screen, the currency table reload on upgrade and the splash ad
 * after the first day. Each test drives LauncherActivity, reads the dialog Robolectric recorded,
 * and checks the next started activity and the flags in the settings store. Network calls go to
 * the address useYahooStandIn sets before every test, and results are awaited by idling the main
 * looper.
 */
package com.dortabex.currency

import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.dortabex.currency.entity.Currency
import com.dortabex.currency.main.MainActivity
import com.dortabex.currency.setting.ActivitySetting
import com.dortabex.currency.util.BaseSPUtil
import com.dortabex.currency.web.ActivityWeb
import io.realm.Realm
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {

    @Before
    fun setUp() = useYahooStandIn()

    @Test
    fun launchAgreeAndShowMainScreen() {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // The currency table is filled during launcher setup, before consent: over 40 rows exist
        // while the dialog is still up.
        assertTrue(Realm.getDefaultInstance().where(Currency::class.java).findAll().size > 40)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<Button>(R.id.agree).performClick()
        // The start of MainActivity comes only from posted work, so the looper must run before the
        // intent can be read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val next = shadowOf(launcher).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        // The main screen is built from the very intent the launcher started.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.rvStarListForPhone)
        // The seeded star starts without a price; its row shows the rate once the stand-in answered.
        idleUntil { list.childCount > 0 && !list.getChildAt(0).findViewById<TextView>(R.id.exchangeRate).text.endsWith(" 0.000") }
        // Prints the rows for the test output; nothing here is asserted.
        println("Main screen (${main.title}):")
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            println("  " + listOf(R.id.currencyNameFrom, R.id.currencyNameTo, R.id.exchangeRate, R.id.percent)
                .joinToString("  ") { row.findViewById<TextView>(it).text })
        }
    }

    private val prefs get() = BaseSPUtil.getInstance(RuntimeEnvironment.getApplication())

    /** Starts the launcher; the second value is the consent dialog if this launch showed one. */
    private fun launch(): Pair<LauncherActivity, Dialog?> {
        // Counting shown dialogs first lets a launch that shows none return null rather than an
        // earlier launch's dialog.
        val before = ShadowDialog.getShownDialogs().size
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        return launcher to ShadowDialog.getShownDialogs().drop(before).lastOrNull()
    }

    private fun assertStartedMain(launcher: LauncherActivity) {
        // Nothing is started straight away; the start follows up to 2 s of looper time, and the
        // launcher then finishes itself.
        assertNull(shadowOf(launcher).nextStartedActivity)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component!!.className)
        assertTrue(launcher.isFinishing)
    }

    @Test
    fun consentLinksOpenTheirPageInActivityWeb() {
        val (launcher, dialog) = launch()
        // Each link must open ActivityWeb with its page in param_website, the matching title in
        // the toolbar and that page loaded.
        for ((link, page, title) in listOf(
            Triple(R.id.user_agreement, "https://www.company.example/xrate_ur.html", R.string.settingUserAgreement),
            Triple(R.id.privacy_policy, "https://www.company.example/xrate_pp.html", R.string.settingPrivacy))) {
            dialog!!.findViewById<View>(link).performClick()
            val intent = shadowOf(launcher).nextStartedActivity
            assertEquals(ActivityWeb::class.java.name, intent.component!!.className)
            assertEquals(page, intent.getStringExtra("param_website"))
            val web = Robolectric.buildActivity(ActivityWeb::class.java, intent).setup().get()
            assertEquals(launcher.getString(title), web.findViewById<Toolbar>(R.id.toolbar).title)
            assertEquals(page, shadowOf(web.findViewById<WebView>(R.id.web)).lastLoadedUrl)
        }
        // Opening either link leaves the consent dialog up.
        assertTrue(dialog!!.isShowing)
    }

    @Test
    fun disagreeClosesTheLauncher() {
        val (launcher, dialog) = launch()
        dialog!!.findViewById<Button>(R.id.disagree).performClick()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertFalse(dialog.isShowing)
        assertTrue(launcher.isFinishing)
        assertNull(shadowOf(launcher).nextStartedActivity)
        // Disagree records that the dialog was shown but not agreed to; each default is the
        // opposite value, so a key never written would fail.
        assertTrue(prefs.getBoolean("key_show_user_agreement_and_privacy_policy", false))
        assertFalse(prefs.getBoolean("key_user_agree_user_agreement_and_privacy_policy", true))
    }

    @Test
    fun upgradeFromBeforeVersion45ReloadsTheCurrencyTable() {
        // Reads the asset the app loads, to compare the table's size with it and to pick a code to
        // delete.
        val asset = RuntimeEnvironment.getApplication().assets.open("currency_code.json").reader().use { JSONArray(it.readText()) }
        val code = asset.getJSONObject(0).getString("code")
        val realm = Realm.getDefaultInstance()
        fun codes() = realm.where(Currency::class.java).findAll().map { it.code }.sorted()
        fun remove() {
            realm.beginTransaction()
            realm.where(Currency::class.java).equalTo("code", code).findFirst()!!.deleteFromRealm()
            realm.commitTransaction()
        }
        launch()
        val full = codes()
        assertEquals(asset.length(), full.size)
        // the next launch of the same version keeps the table as it is
        remove()
        launch()
        assertFalse(code in codes())
        // A stored version below 45 makes the next launch reload the whole table and store 45.
        prefs.put("key_last_app_version_code", 44)
        launch()
        assertEquals(full, codes())
        assertEquals(45, prefs.getInt("key_last_app_version_code", 0))
    }

    @Test
    fun afterTheFirstDayTheSplashAdIsAskedForAndTheLauncherStillMovesOn() {
        val (first, dialog) = launch()
        dialog!!.findViewById<Button>(R.id.agree).performClick()
        // During the first day no splash ad object is created.
        assertNull(first.splashAD)
        assertStartedMain(first)
        val firstLaunch = prefs.getLong("key_first_launch_time", 0)
        // Moves the first launch back one day and 1 ms, so now minus it exceeds
        // DateUtils.DAY_IN_MILLIS and isMoreThenOneDay turns true.
        prefs.put("key_first_launch_time", firstLaunch - TimeUnit.DAYS.toMillis(1) - 1)
        val (launcher, none) = launch()
        // Consent already given means no dialog at this launch.
        assertNull(none)
        assertNotNull(launcher.splashAD)
        // Runs the ad request's posted work; assertStartedMain then checks the launcher moves on
        // anyway.
        shadowOf(Looper.getMainLooper()).idle()
        assertStartedMain(launcher)
    }

    /** Rule: agree hides the dialog at later launches, disagree keeps it; either button in settings hides it. */
    @Test
    fun consentFlagsDecideTheDialogAtLaunch() {
        // second!! fails where a launch shows no dialog
        launch().second!!.findViewById<Button>(R.id.disagree).performClick()
        // After a disagree the dialog shows again; agreeing then starts MainActivity.
        launch().let { (launcher, dialog) -> dialog!!.findViewById<Button>(R.id.agree).performClick(); assertStartedMain(launcher) }
        // Once agreed, later launches skip the dialog.
        launch().let { (launcher, dialog) -> assertNull(dialog); assertStartedMain(launcher) }
        for (button in listOf(R.id.agree, R.id.disagree)) {
            // a fresh install, declined at launch, then a button of the settings dialog
            RuntimeEnvironment.getApplication().getSharedPreferences("currency_settings", Context.MODE_PRIVATE).edit().clear().commit()
            launch().second!!.findViewById<Button>(R.id.disagree).performClick()
            val setting = Robolectric.buildActivity(ActivitySetting::class.java).setup().get()
            // rlPrivacy opens a dialog with the same agree and disagree buttons.
            setting.findViewById<View>(R.id.rlPrivacy).performClick()
            ShadowDialog.getLatestDialog().findViewById<Button>(button).performClick()
            launch().let { (launcher, dialog) -> assertNull(dialog); assertStartedMain(launcher) }
        }
    }
}
