/*
 * Drives the settings screen and the screens it opens under Robolectric. Each test checks that a
 * choice is written to the BaseSPUtil preferences, shown back on the settings row, and used by
 * later screens such as the main star list, the chart detail and the currency list. A child screen
 * is built from the exact intent the settings screen started, and its result is fed back through
 * receiveResult. Tests share Realm's default instance and the preference store, so a test that
 * reads a stored star or key depends on its own earlier steps having written or loaded it.
 */
package com.dortabex.currency.setting

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.res.Resources
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortabex.currency.LauncherActivity
import com.dortabex.currency.R
import com.dortabex.currency.chart.ActivityChart
import com.dortabex.currency.currencylist.ActivityCurrencyList
import com.dortabex.currency.entity.Currency
import com.dortabex.currency.entity.Star
import com.dortabex.currency.entity.yahoo.StarQuoteBean
import com.dortabex.currency.idleUntil
import com.dortabex.currency.main.MainActivity
import com.dortabex.currency.setting.language.ActivityLanguage
import com.dortabex.currency.useYahooStandIn
import com.dortabex.currency.util.BaseDeviceInfoUtil
import com.dortabex.currency.util.BaseSPUtil
import io.realm.Realm
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal
import java.math.RoundingMode

@RunWith(RobolectricTestRunner::class)
class ActivitySettingTest {
    /**
     * Both are getters, so each use fetches the current application and calls
     * BaseSPUtil.getInstance again instead of keeping a value captured when the class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = BaseSPUtil.getInstance(app)

    /**
     * setup() runs create, start, postCreate, resume and visible, so the returned controller holds
     * a screen that is ready to take clicks.
     */
    private fun openSettings() = Robolectric.buildActivity(ActivitySetting::class.java).setup()

    private fun tap(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /** Taps a settings row; returns the intent it started and that screen, set up. */
    private fun <T : Activity> openChild(setting: ActivitySetting, row: Int, cls: Class<T>): Pair<Intent, T> {
        tap(setting, row)
        // nextStartedActivity removes the oldest intent that has not yet been read. Checking its
        // class before building the child makes the test fail at once if the row opened a
        // different screen.
        val intent = shadowOf(setting).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        // The child is built from that intent, so it receives the extras the settings screen put
        // on it.
        return intent to Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The child closed itself: its result goes back to the settings screen, as the framework does. */
    private fun returnFrom(child: Activity, request: Intent, setting: ActivitySetting) {
        assertTrue(child.isFinishing)
        // The child's resultCode and resultIntent reach the settings screen's onActivityResult for
        // the same request intent.
        shadowOf(setting).receiveResult(request, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** MainActivity once its first star row shows a quote from the stand-in (a converted amount above 0). */
    private fun openMain(): Pair<MainActivity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.rvStarListForPhone)
        // The row text has the form "<amount> = <converted>". If the row or view is missing, the
        // safe call yields null and toString() gives "null". substringAfter with "" as the default
        // then returns an empty string, which parses to null and counts as 0, so the wait goes on.
        // For example, "100.0 = 712.345" parses to 712.345, which is above 0 and ends the wait.
        idleUntil {
            val shown = list.getChildAt(0)?.findViewById<TextView>(R.id.exchangeRate)?.text.toString()
            (shown.substringAfter("= ", "").toDoubleOrNull() ?: 0.0) > 0
        }
        return main to list.getChildAt(0)
    }

    /** Taps the star list's chart, which opens the detail; waits for its amounts. */
    private fun openDetail(main: MainActivity): ActivityChart {
        tap(main, R.id.lcChart)
        // The intent the chart tap started is reused, so ActivityChart receives the extras chosen
        // by the main screen.
        val detail = Robolectric.buildActivity(ActivityChart::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idleUntil { text(detail, R.id.tvICanChangeMoney).isNotEmpty() }
        return detail
    }

    /**
     * This reads the first Star with no filter or sort. The !! fails the test when no star is
     * stored.
     */
    private fun storedStar() = Realm.getDefaultInstance().where(Star::class.java).findFirst()!!

    @Test
    fun baseAmountChoiceIsStoredAndShownOnReturn() {
        val setting = openSettings().get()
        val (request, basic) = openChild(setting, R.id.rlBaseMoney, BasicMoneyActivity::class.java)
        tap(basic, R.id.tvBasicMoney1000)
        // The button label is the amount, parsed as a Float. A label of "1000" is stored as
        // 1000.0f, and the settings row must then show "1000.0", which is what Float.toString
        // gives.
        val amount = text(basic, R.id.tvBasicMoney1000).toFloat()
        assertEquals(amount, prefs.getFloat("key_default_base_money", 0f))
        returnFrom(basic, request, setting)
        assertEquals(amount.toString(), text(setting, R.id.tvBaseMoney))
    }

    @Test
    fun decimalPlacesAreStoredShownAndUsedByTheAmounts() {
        useYahooStandIn()
        val setting = openSettings().get()
        val (request, decimal) = openChild(setting, R.id.rlNum, DecimalNumActivity::class.java)
        val choice = decimal.findViewById<ViewGroup>(R.id.rlDecimalNum2)
        choice.performClick()
        // The pattern comes from the choice's first child. A label such as "0.00" gives places 2,
        // the count of characters after the first dot.
        val pattern = (choice.getChildAt(0) as TextView).text.toString()
        val places = pattern.substringAfter('.').length
        assertEquals(places, prefs.getInt("key_default_decimal_num", -1))
        returnFrom(decimal, request, setting)
        assertEquals(pattern, text(setting, R.id.tvNum))

        val (main, row) = openMain()
        val star = storedStar()
        // Money is multiplied by price in BigDecimal and cut toward zero at the chosen places. For
        // example, 100.0 × 7.12345 = 712.345000, which at 2 places gives "712.34". toPlainString
        // keeps the result out of exponent notation.
        val converted = BigDecimal.valueOf(star.money).multiply(BigDecimal.valueOf(star.starQuoteBean!!.regularMarketPrice))
            .setScale(places, RoundingMode.DOWN).toPlainString()
        assertEquals("${star.money} = $converted", row.findViewById<TextView>(R.id.exchangeRate).text.toString())
        // The detail screen's amount must match the main row's converted value, so both screens
        // use the stored scale.
        assertEquals(converted, text(openDetail(main), R.id.tvICanChangeMoney))
    }

    @Test
    fun languageChoiceRecreatesOpenScreensAndAppliesToNewOnes() {
        val settingScreen = openSettings()
        tap(settingScreen.get(), R.id.rlLanguage)
        val languageScreen = Robolectric.buildActivity(ActivityLanguage::class.java, shadowOf(settingScreen.get()).nextStartedActivity).setup()
        // Controllers are kept rather than activities, because the checks below call get() again
        // and expect a new instance after the choice recreates each screen.
        val open = listOf(settingScreen, languageScreen)
        val before = open.map { it.get() }
        // screens other tests left open are still subscribed; only this test's screens take the event
        val bus = EventBus.getDefault()
        // typesBySubscriber is a private map keyed by subscriber objects. Its keys are copied by
        // filter before unregister changes the map, and every key except the two activities in
        // before is removed.
        val subscribers = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }
        (subscribers.get(bus) as Map<*, *>).keys.filter { it !in before }.forEach { bus.unregister(it) }

        val index = 2
        // findViewHolderForAdapterPosition returns null when position 2 is not laid out, and the
        // !! then fails the test.
        val row = languageScreen.get().findViewById<RecyclerView>(R.id.rvLanguage).findViewHolderForAdapterPosition(index)!!.itemView
        assertEquals("Deutsch", row.findViewById<TextView>(R.id.tvLanguage).text.toString())
        row.findViewById<View>(R.id.clRootView).performClick()
        // Running the main looper's queued work lets the recreations finish before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        // The stored value is the row index, not a language tag.
        assertEquals(index, prefs.getInt("key_language", -1))
        open.forEachIndexed { i, screen ->
            assertNotSame(before[i], screen.get())
            assertEquals("de", screen.get().resources.configuration.locales[0].language)
        }
        // HelpActivity starts only after the choice and was never subscribed to the event, so "de"
        // here must come from the stored index when a screen starts.
        val later = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        assertEquals("de", later.resources.configuration.locales[0].language)
    }

    @Test
    fun helpRowOpensHelp() {
        openChild(openSettings().get(), R.id.rlHelp, HelpActivity::class.java)
    }

    @Test
    fun shareStartsAChooserWithTheShareText() {
        val setting = openSettings().get()
        tap(setting, R.id.rlShare)
        val chooser = shadowOf(setting).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        // The expected text is shareTemp formatted with the content and address strings, in that
        // order.
        val expected = String.format(setting.getString(R.string.shareTemp), setting.getString(R.string.shareContent), setting.getString(R.string.shareAddress))
        assertEquals(expected, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun rateFeedbackAndUpdateOpenTheStoreOrToastWithoutOne() {
        val setting = openSettings().get()
        val rows = listOf(R.id.rlStar, R.id.rlFeedback, R.id.rlCheckUpdate)
        // By default Robolectric starts any intent; this makes an intent no app can take throw, as on a device.
        shadowOf(app).checkActivities(true)
        for (row in rows) {
            // The count is taken before each tap, so every row must add exactly one toast.
            val toasts = ShadowToast.shownToastCount()
            tap(setting, row)
            assertEquals(toasts + 1, ShadowToast.shownToastCount())
            assertEquals(setting.getString(R.string.toast_open_store_fail), ShadowToast.getTextOfLatestToast())
            // When starting the intent throws, no intent is recorded, so the queue stays empty.
            assertNull(shadowOf(setting).nextStartedActivity)
        }
        val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${setting.packageName}"))
        // Registering a ResolveInfo makes the market intent resolvable. The same three rows must
        // now start it instead of showing a toast.
        shadowOf(app.packageManager).addResolveInfoForIntent(market,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "store"; name = "store.Details" } })
        for (row in rows) {
            tap(setting, row)
            val started = shadowOf(setting).nextStartedActivity
            // filterEquals compares action, data, type, class, package and categories, but not
            // extras.
            assertTrue(market.filterEquals(started))
        }
    }

    @Test
    fun agreementAndPrivacyRowsShowTheConsentDialog() {
        val setting = openSettings().get()
        for ((row, button, agreed) in listOf(Triple(R.id.rlUserAgreement, R.id.agree, true), Triple(R.id.rlPrivacy, R.id.disagree, false))) {
            // The show flag is set back to true before each row, because the first button press
            // clears it.
            prefs.put("key_show_user_agreement_and_privacy_policy", true)
            tap(setting, row)
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            dialog.findViewById<Button>(button).performClick()
            assertFalse(dialog.isShowing)
            assertFalse(prefs.getBoolean("key_show_user_agreement_and_privacy_policy", true))
            // The default is the opposite of the expected value, so a key that was never written
            // fails this check.
            assertEquals(agreed, prefs.getBoolean("key_user_agree_user_agreement_and_privacy_policy", !agreed))
        }
    }

    /** Shown has exactly [places] decimals and is [value] cut toward zero (never past it, less than one last digit short). */
    private fun assertCutTowardZero(value: Double, places: Int, shown: String) {
        // The shown text is the failure message. substringAfter('.', "") gives "" when there is no
        // dot, so a text with no dot passes only when places is 0.
        assertEquals(shown, places, shown.substringAfter('.', "").length)
        val exact = BigDecimal.valueOf(value).abs()
        val cut = BigDecimal(shown)
        assertTrue(shown, cut.signum() == 0 || cut.signum() == BigDecimal(value).signum())
        // For example, value -0.12345 with places 3 passes as "-0.123", because 0.123 ≤ 0.12345
        // and the gap of 0.00045 is below 0.001. "-0.124" fails for being larger than the value,
        // and "-0.122" fails because its gap of 0.00145 is too big.
        assertTrue(shown, cut.abs() <= exact && exact - cut.abs() < BigDecimal.ONE.movePointLeft(places))
    }

    /** Rule: amounts are cut toward zero (a negative change too) at the stored scale, 3 when none is stored. */
    @Test
    fun amountsAreCutTowardZeroAtTheStoredScale() {
        useYahooStandIn()
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        realm.copyToRealmOrUpdate(Star(0, "USDEUR", "USD", "flag_usa", "EUR", "flag_eu", StarQuoteBean(symbol = "USDEUR=X"), 0, false, 100.0))
        realm.commitTransaction()
        // null runs first, while no scale is stored, so the default of 3 is checked. Once 2 is
        // written it stays stored, so the order of the two cases matters.
        for (stored in listOf(null, 2)) {
            stored?.let { prefs.put("key_default_decimal_num", it) }
            val places = stored ?: 3
            val (main, row) = openMain()
            val star = storedStar()
            val change = star.starQuoteBean!!.regularMarketChange
            // The suffix stripping below and the cut check assume a falling quote, so a
            // non-negative change fails here first.
            assertTrue(change < 0)
            val percent = row.findViewById<TextView>(R.id.percent).text.toString().removeSuffix(main.getString(R.string.arrow_down))
            assertCutTowardZero(change, places, percent)
            val earn = text(openDetail(main), R.id.tvEarnMoney).removeSuffix(main.getString(R.string.arrow_down))
            // The detail's change is money × change cut the same way. For example, 100.0 ×
            // -0.00123 = -0.123, which must show as "-0.12" at 2 places.
            assertCutTowardZero(BigDecimal.valueOf(star.money).multiply(BigDecimal.valueOf(change)).toDouble(), places, earn)
        }
    }

    /** Rule: each index of the language list gives its locale (0: the system's), and the currency list names follow it. */
    @Test
    fun languageIndexGivesItsLocaleAndTheCurrencyNames() {
        // The system locale is read before any app screen runs, so index 0 can be compared against
        // it later.
        val system = Resources.getSystem().configuration.locales[0].toLanguageTag()
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        val language = Robolectric.buildActivity(ActivityLanguage::class.java).setup().get()
        val expected = listOf(language.getString(R.string.langDefault) to null, "English" to "en", "Deutsch" to "de",
            "Español" to "es", "Français" to "fr", "Русский язык" to "ru", "Português" to "pt", "हिन्दी" to "hi",
            "العربية" to "ar", "বাংলা ভাষার" to "bn", "Melayu" to "ms", "日本語" to "ja", "한국어" to "ko",
            "简体中文" to "zh-CN", "繁體中文" to "zh-TW")
        val rv = language.findViewById<RecyclerView>(R.id.rvLanguage)
        val adapter = rv.adapter!!
        // Every position is bound onto a fresh holder rather than read from the laid-out children,
        // so rows off screen are checked too.
        val labels = (0 until adapter.itemCount).map { i ->
            val holder = adapter.createViewHolder(rv, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }
            holder.itemView.findViewById<TextView>(R.id.tvLanguage).text.toString()
        }
        assertEquals(expected.map { it.first }, labels)

        // Each case stores an index, opens a new currency list, and requires both the screen's
        // configuration and BaseDeviceInfoUtil.getSystemLanguage to give the expected tag.
        fun check(index: Int, tag: String) {
            prefs.put("key_language", index)
            val list = Robolectric.buildActivity(ActivityCurrencyList::class.java).setup().get()
            assertEquals(tag, list.resources.configuration.locales[0].toLanguageTag())
            assertEquals(tag, BaseDeviceInfoUtil.getSystemLanguage())
            val row = list.findViewById<RecyclerView>(R.id.rvCurrencyList).getChildAt(0)
            val currency = Realm.getDefaultInstance().where(Currency::class.java)
                .equalTo("code", row.findViewById<TextView>(R.id.tvCurrencyCode).text.toString()).findFirst()!!
            // Indices 13 and 14 are the two Chinese entries in expected. Index 0 follows the
            // locale, so nameCN is expected only when that tag starts with "zh".
            val name = if (index == 13 || index == 14 || (index == 0 && tag.startsWith("zh"))) currency.nameCN else currency.nameEN
            assertEquals(tag, name, row.findViewById<TextView>(R.id.tvCurrencyName).text.toString())
        }
        // Only index 0 pairs with null, so starting at 1 keeps the !! from failing.
        for (index in 1 until expected.size) check(index, expected[index].second!!)
        check(0, system)
        // Adding the zh-rTW qualifier changes the configuration, so index 0 must now give "zh-TW"
        // and the Chinese names.
        RuntimeEnvironment.setQualifiers("+zh-rTW")
        check(0, "zh-TW")
    }
}
