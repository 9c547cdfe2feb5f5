/*
 * Checks the pair detail screen, opened from the star list's chart with a default base amount of
 * 1000. checkPair reads the single stored Star and its quote afresh on each call and compares the
 * converter line, both flags, the amount, the gain and the converted value with figures rebuilt
 * through cut3 and exactMul. The test then types an amount on the keypad, swaps the pair, picks
 * the one-month range and touches a chart point. The steps must run in this order: the swap's own
 * chart has to land before the range is picked, and the marker check relies on the amount typed
 * earlier.
 */
package com.dortabex.currency.chart

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortabex.currency.R
import com.dortabex.currency.entity.Star
import com.dortabex.currency.entity.yahoo.ResultBean
import com.dortabex.currency.cut3
import com.dortabex.currency.exactMul
import com.dortabex.currency.idleUntil
import com.dortabex.currency.settle
import com.dortabex.currency.main.MainActivity
import com.dortabex.currency.useYahooStandIn
import com.dortabex.currency.util.BaseSPUtil
import com.github.mikephil.charting.charts.LineChart
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal
import java.time.Instant
import java.time.ZoneId

@RunWith(RobolectricTestRunner::class)
class ActivityChartTest {

    @Before
    fun setUp() = useYahooStandIn()

    /** x - y as exact decimals, as the app reckons. */
    private fun sub(x: Double, y: Double) = BigDecimal(x.toString()).subtract(BigDecimal(y.toString())).toDouble()

    @Test
    fun pairDetailAmountExchangeRangeAndMarker() {
        // The base amount is stored as a Float, which is why it shows as "1000.0" in the converter
        // message.
        BaseSPUtil.getInstance(RuntimeEnvironment.getApplication()).put("key_default_base_money", 1000f)
        // the star list seeds USD/CNY, refreshes its quote and opens the detail from its chart
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The elvis gives 0.0 while there is no star or no quote yet, and it binds tighter than >,
        // so the wait goes on until the seeded star has a real price.
        idleUntil { Realm.getDefaultInstance().where(Star::class.java).findFirst()?.starQuoteBean?.regularMarketPrice ?: 0.0 > 0 }
        main.findViewById<LineChart>(R.id.lcChart).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ActivityChart::class.java.name, intent.component!!.className)
        // The default test configuration is a phone, so the detail is asked for with isPhone true.
        assertTrue(intent.getBooleanExtra("isPhone", false))

        val activity = Robolectric.buildActivity(ActivityChart::class.java, intent).setup().get()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        // single() makes the test fail if the detail ever creates a second Star instead of
        // updating the first one.
        fun star() = Realm.getDefaultInstance().where(Star::class.java).findAll().single()
        // The arrow follows the sign of the cut text: "0.012" gets arrow_up, "-0.012" gets
        // arrow_down and "0.0" gets no arrow.
        fun arrow(v: String) = when {
            v.toDouble() > 0 -> activity.getString(R.string.arrow_up)
            v.toDouble() < 0 -> activity.getString(R.string.arrow_down)
            else -> ""
        }
        fun arrowed(v: String) = v + arrow(v)
        val chart = activity.findViewById<LineChart>(R.id.lcChart)
        idleUntil { chart.data != null }
        fun checkPair(from: String, to: String, fromFlag: Int, toFlag: Int) {
            val quote = star().starQuoteBean!!
            assertEquals(from + to + "=X", quote.symbol)
            assertEquals(listOf(from, to), listOf(text(R.id.tvCurrencyFromOne), text(R.id.tvCurrencyToOne)))
            assertEquals(fromFlag, shadowOf(activity.findViewById<ImageView>(R.id.ivFlagFromOne).drawable).createdFromResId)
            assertEquals(toFlag, shadowOf(activity.findViewById<ImageView>(R.id.ivFlagToOne).drawable).createdFromResId)
            // The arrow is chosen from the cut percent text, not from the raw change.
            val percent = cut3(quote.regularMarketChangePercent)
            // detail_converter_msg takes the base amount, both codes, 1000 × price cut to three
            // places and the percent with a % sign; the arrow follows after the formatted text.
            assertEquals(String.format(activity.getString(R.string.detail_converter_msg), "1000.0", from, to,
                cut3(exactMul(1000.0, quote.regularMarketPrice)), "$percent%") + arrow(percent),
                text(R.id.tvBaseConverter))
            val money = star().money
            assertEquals(money.toString(), text(R.id.tvIHaveMoney))
            // Gain is the stored amount times the day's absolute change, cut and then arrowed by
            // its sign.
            assertEquals(arrowed(cut3(exactMul(money, quote.regularMarketChange))), text(R.id.tvEarnMoney))
            assertEquals(cut3(exactMul(money, quote.regularMarketPrice)), text(R.id.tvICanChangeMoney))
        }
        checkPair("USD", "CNY", R.drawable.flag_usa, R.drawable.flag_china)

        // my amount on the keypad
        activity.findViewById<View>(R.id.tvIHaveMoney).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rlKeyboardRoot).visibility)
        // The keys 1, 2, dot and 5 build "12.5", and that value is written to the Star's money.
        for (key in listOf(R.id.num1, R.id.num2, R.id.numDot, R.id.num5)) activity.findViewById<View>(key).performClick()
        assertEquals(12.5, star().money, 0.0)
        checkPair("USD", "CNY", R.drawable.flag_usa, R.drawable.flag_china)
        activity.findViewById<View>(R.id.rlKeyboardRoot).performClick()

        // exchange: the pair swaps and its quote is fetched anew
        activity.findViewById<View>(R.id.ivChange).performClick()
        // Both the new quote and the from field must show the swapped pair before the pair is
        // checked.
        idleUntil { star().starQuoteBean?.symbol == "CNYUSD=X" && text(R.id.tvCurrencyFromOne) == "CNY" }
        // searchCode is the two codes joined without the "=X" suffix that the quote symbol
        // carries.
        assertEquals("CNYUSD", star().searchCode)
        checkPair("CNY", "USD", R.drawable.flag_china, R.drawable.flag_usa)
        fun stored(key: String) = Realm.getDefaultInstance().where(ResultBean::class.java).equalTo("key", key).findFirst()
        // the swap's own chart lands first, so it cannot redraw over the range chosen next
        val swapKey = "CNYUSD" + intent.getStringExtra("range") + intent.getStringExtra("interval")
        // The wait ends only when the swap's chart is stored and drawn with one entry per
        // timestamp.
        idleUntil { stored(swapKey) != null && chart.data?.getEntryCount() == stored(swapKey)!!.timestamp.size }

        // a range button refetches the chart
        val timeline = activity.findViewById<RecyclerView>(R.id.rvTimeLine)
        // Settling lays out the time-line list so its range buttons exist as child views.
        settle()
        // single() makes sure exactly one visible button reads "1mo".
        val oneMonth = (0 until timeline.childCount).map { timeline.getChildAt(it) as TextView }.single { it.text == "1mo" }
        oneMonth.performClick()
        fun stored() = stored("CNYUSD1mo1d")
        // The entry count check ensures the one-month data, not the older chart, is the one drawn.
        idleUntil { stored() != null && chart.data?.getEntryCount() == stored()!!.timestamp.size }
        val closes = stored()!!.indicators!!.quote[0]!!.close
        // With more than two closes, the middle index is an inner point rather than either end.
        assertTrue(closes.size > 2)

        // touching a point shows its rate and local time, and the gain against it
        val i = closes.size / 2
        val x = chart.width * i.toFloat() / (closes.size - 1)
        val now = SystemClock.uptimeMillis()
        // Only a down event is sent, at mid height, which is enough to select the point under x.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, chart.height / 2f, 0))
        // The marker shows the close cut to three places and turned back into a Double, so its
        // toString is the expected text.
        val rate = cut3(closes[i]!!.doubleValue).toDouble()
        val marker = chart.marker!!
        assertEquals(rate.toString(), marker.findViewById<TextView>(R.id.exchange).text.toString())
        // The stored timestamp is in epoch seconds and is shown in the device's local zone.
        val t = Instant.ofEpochSecond(stored()!!.timestamp[i]!!.longValue).atZone(ZoneId.systemDefault())
        // The marker time is year, month and day, then zero-padded hour and minute.
        assertEquals(String.format(activity.getString(R.string.format_marker_view), "${t.year}", "${t.monthValue}", "${t.dayOfMonth}",
            "%02d".format(t.hour), "%02d".format(t.minute)), marker.findViewById<TextView>(R.id.timeline).text.toString())
        val price = star().starQuoteBean!!.regularMarketPrice
        // Once a point is selected, the gain is (current price − point rate) × 12.5, with the
        // subtraction done exactly through sub before exactMul.
        assertEquals(arrowed(cut3(exactMul(sub(price, rate), 12.5))), text(R.id.tvEarnMoney))
    }
}
