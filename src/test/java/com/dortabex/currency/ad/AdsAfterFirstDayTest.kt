/*
 * Drives the star list with a first-launch time two days in the past and checks how ads and the
 * rewarded-video offer behave once the first day is over. The banner containers on the list and on
 * the chart detail must be visible but hold no ad view. The detail is started from the chart tap
 * and its result is handed back by hand. The first return must show the offer dialog and store the
 * time it was offered. A second return on the same day must show no new dialog, and the list must
 * keep refreshing.
 */
package com.dortabex.currency.ad

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dortabex.currency.R
import com.dortabex.currency.chart.ActivityChart
import com.dortabex.currency.entity.Star
import com.dortabex.currency.idleUntil
import com.dortabex.currency.main.MainActivity
import com.dortabex.currency.moneyText
import com.dortabex.currency.rowTexts
import com.dortabex.currency.useYahooStandIn
import com.dortabex.currency.util.BaseSPUtil
import com.github.mikephil.charting.charts.LineChart
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AdsAfterFirstDayTest {

    @Before
    fun setUp() = useYahooStandIn()

    @Test
    fun bannersShowAndVideoOfferComesOnceADayAllEndingWithoutAd() {
        val sp = BaseSPUtil.getInstance(RuntimeEnvironment.getApplication())
        // This is written before MainActivity is built, so the value is in place when the activity
        // starts; 2 × 86400000 ms puts the first launch two full days back.
        sp.put("key_first_launch_time", System.currentTimeMillis() - 2 * 86400000L)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.rvStarListForPhone)
        val chart = main.findViewById<LineChart>(R.id.lcChart)
        // This takes the quote of the first stored Star and fails at once if the list has no star
        // or the star has no quote.
        val quote = Realm.getDefaultInstance().where(Star::class.java).findFirst()!!.starQuoteBean!!
        // Both the quote refresh and the chart load run asynchronously, so this waits for a
        // positive price and non-null chart data before any row text is read.
        idleUntil { quote.regularMarketPrice > 0 && chart.data != null }
        // the banner container is shown, the request ends without an ad, the rows are refreshed
        val banner = main.findViewById<ViewGroup>(R.id.adBannerPhone)
        // Visibility and child count are compared as one pair: VISIBLE with 0 children means the
        // container is shown but no ad view was ever added to it.
        assertEquals(View.VISIBLE to 0, banner.visibility to banner.childCount)
        // The list holds exactly one row, and it shows moneyText of the default 100.0 at the
        // stored price.
        assertEquals(listOf(moneyText(100.0, quote.regularMarketPrice)), rowTexts(list, R.id.exchangeRate))

        // the detail, opened by tapping the chart, shows its banner container too and works
        chart.performClick()
        // Robolectric does not start the detail activity itself, so the intent the chart tap asked
        // for is taken from the shadow and used to build ActivityChart.
        val request = shadowOf(main).nextStartedActivityForResult
        val detail = Robolectric.buildActivity(ActivityChart::class.java, request.intent).setup().get()
        val detailBanner = detail.findViewById<ViewGroup>(R.id.adBannerPhone)
        // This waits until the detail has loaded its pair, which is shown once "USD" fills the
        // from field.
        idleUntil { detail.findViewById<TextView>(R.id.tvCurrencyFromOne).text.toString() == "USD" }
        assertEquals(View.VISIBLE to 0, detailBanner.visibility to detailBanner.childCount)
        // Going back finishes the detail; its result code and intent are read from the shadow
        // further down.
        detail.onBackPressed()
        assertTrue(detail.isFinishing)

        // back on the list: the offer of the day, its time stored; watching finds no ad
        val before = System.currentTimeMillis()
        // The detail's own result is handed back as if the detail had really closed.
        shadowOf(main).receiveResult(request.intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        // Idling the main looper runs the posted work that shows the dialog.
        shadowOf(Looper.getMainLooper()).idle()
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(offer.isShowing)
        assertEquals(main.getString(R.string.ad_alert_message_2),
            offer.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The offer time is stored when the dialog is shown, before any button is pressed.
        assertTrue(sp.getLong("key_last_watch_rewarded_video", 0L) >= before)
        // The positive button asks for the video; with no ad to show, the dialog simply closes.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(offer.isShowing)

        // a second return the same day offers nothing, and the list goes on
        chart.performClick()
        val again = shadowOf(main).nextStartedActivityForResult
        // The second return uses RESULT_OK with no data.
        shadowOf(main).receiveResult(again.intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        // The latest dialog is still the first offer, so no second dialog was made on the same
        // day.
        assertSame(offer, ShadowDialog.getLatestDialog())
        assertFalse(main.isFinishing)
        // The list still reloads its chart after a return that offers nothing.
        idleUntil { chart.data != null }
        assertEquals(listOf(moneyText(100.0, quote.regularMarketPrice)), rowTexts(list, R.id.exchangeRate))
    }
}
