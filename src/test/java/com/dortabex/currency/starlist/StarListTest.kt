/*
 * Exercises the main screen's starred-pair list under Robolectric, with useYahooStandIn applied
 * before each test. It checks quotes, change colours, pull-to-refresh, range buttons, drag
 * reordering, swipe deletion with snackbar undo, and which row stays selected. Each test seeds
 * stars with saveStar, then launch fills the view fields. Helpers compare two sources: the visible
 * rows, read with rowTexts and rowAt, and Realm's Star and ResultBean records. The ItemTouchHelper
 * callback and the SwipeRefreshLayout listener are reached by reflection, so gestures can be
 * driven without real touch sequences.
 */
package com.dortabex.currency.starlist

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dortabex.currency.R
import com.dortabex.currency.chart.ActivityChart
import com.dortabex.currency.entity.Star
import com.dortabex.currency.entity.yahoo.ResultBean
import com.dortabex.currency.idleUntil
import com.dortabex.currency.main.MainActivity
import com.dortabex.currency.moneyText
import com.dortabex.currency.rowAt
import com.dortabex.currency.rowTexts
import com.dortabex.currency.saveStar
import com.dortabex.currency.standInRate
import com.dortabex.currency.useYahooStandIn
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.snackbar.Snackbar
import io.realm.Realm
import io.realm.Sort
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StarListTest {

    /**
     * These are set only by launch. Touching any of them before launch throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var main: MainActivity
    private lateinit var list: RecyclerView
    private lateinit var chart: LineChart
    private lateinit var ranges: RecyclerView

    @Before
    fun setUp() = useYahooStandIn()

    private fun launch() {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        list = main.findViewById(R.id.rvStarListForPhone)
        chart = main.findViewById(R.id.lcChart)
        ranges = main.findViewById(R.id.rvTimeLine)
    }

    /**
     * Only stars not marked deleted are returned, in sortNum order, which is the order compared
     * against pairs(). After a swipe, isDeleted still finds the record, so a deleted star leaves
     * this list but stays in Realm.
     */
    private fun stars(): List<Star> = Realm.getDefaultInstance().where(Star::class.java)
        .equalTo("isDelete", false).sort("sortNum", Sort.ASCENDING).findAll()

    /**
     * Keys join pair, range and interval, as the checks below expect, for example "USDCNY1y1mo".
     */
    private fun chartKeys() = Realm.getDefaultInstance().where(ResultBean::class.java).findAll().map { it.key }.toSet()

    /**
     * Joins each row's from and to names, so "USD" and "CNY" give "USDCNY". zip stops at the
     * shorter list.
     */
    private fun pairs() = rowTexts(list, R.id.currencyNameFrom).zip(rowTexts(list, R.id.currencyNameTo)) { f, t -> f + t }

    /**
     * This is false for an empty list, so a wait cannot end before any row exists.
     */
    private fun quoted() = rowTexts(list, R.id.exchangeRate).let { it.isNotEmpty() && it.all { t -> t.isNotEmpty() } }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun holder(position: Int) = list.getChildViewHolder(rowAt(list, position))

    /** The framework's callback into the app's SortHelper, as ItemTouchHelper holds it. */
    private fun touchCallback(): ItemTouchHelper.Callback {
        // single() fails unless exactly one ItemTouchHelper is attached as a decoration.
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }
            .filterIsInstance<ItemTouchHelper>().single()
        return ItemTouchHelper::class.java.getDeclaredField("mCallback")
            .apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
    }

    private fun swipeLeft(position: Int) {
        val callback = touchCallback()
        val holder = holder(position)
        // The packed flags hold the swipe-state directions in bits 8–15. Shifting right by 8 and
        // masking with LEFT passes only if this row allows a left swipe. onSwiped is then called
        // directly.
        assertTrue(callback.getMovementFlags(list, holder) shr 8 and ItemTouchHelper.LEFT != 0)
        callback.onSwiped(holder, ItemTouchHelper.LEFT)
        idle()
    }

    /** Presses Undo on the newest snackbar. */
    private fun undo() {
        val content = main.findViewById<ViewGroup>(android.R.id.content)
        // last() takes the snackbar added most recently, because earlier ones may still be
        // attached to the content view.
        val bar = (0 until content.childCount).map { content.getChildAt(it) }
            .filterIsInstance<Snackbar.SnackbarLayout>().last()
        assertEquals(main.getString(R.string.snack_msg_1),
            bar.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        val action = bar.findViewById<Button>(com.google.android.material.R.id.snackbar_action)
        assertEquals(main.getString(R.string.snack_action_1), action.text.toString())
        action.performClick()
        idle()
    }

    /** The pair the chart belongs to: the one its tap opens in the detail screen. */
    private fun chartPair(): String {
        chart.performClick()
        // Each call taps again, and reading nextStartedActivity removes that intent, so repeated
        // calls do not see a stale one. The !! fails if the intent carries no "code" extra.
        return shadowOf(main).nextStartedActivity.getStringExtra("code")!!
    }

    /**
     * Row positions line up with the indices of pairs(). The tests expect exactly one flagged
     * pair, the selected one.
     */
    private fun flaggedPairs() = pairs().filterIndexed { i, _ ->
        rowAt(list, i).findViewById<View>(R.id.ivStarFlag).visibility == View.VISIBLE
    }

    private fun isDeleted(code: String) =
        Realm.getDefaultInstance().where(Star::class.java).equalTo("searchCode", code).findFirst()!!.isDelete

    private fun launchWithThreeStars() {
        saveStar(0, "USD", "CNY")
        saveStar(1, "USD", "EUR")
        saveStar(2, "JPY", "CNY")
        launch()
        // Waits until the chart has data and every row shows a quote.
        idleUntil { chart.data != null && quoted() }
    }

    @Test
    fun starredPairsShowQuotesRefreshAndChart() {
        launch()
        idleUntil { quoted() && chart.data != null && ranges.adapter!!.itemCount > 0 }
        assertEquals(listOf("USDCNY"), stars().map { it.searchCode })
        assertEquals(listOf("USDCNY"), pairs())

        // the range buttons are the chart's validRanges, 1d ... max; tapping one loads that range
        val meta = Realm.getDefaultInstance().where(ResultBean::class.java).findAll().single().meta!!
        val labels = rowTexts(ranges, R.id.tvTime)
        assertEquals(meta.validRanges.map { it.stringValue }, labels)
        assertEquals("1d" to "max", labels.first() to labels.last())
        rowAt(ranges, labels.indexOf("1y")).performClick()
        idleUntil { "USDCNY1y1mo" in chartKeys() }

        // a stale quote and two new stars: pulling the list refreshes every row
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        // A price of 1.0 marks the quote as stale. The wait below needs every star's price to
        // differ from 1.0, so the refresh must replace this quote and give the two new stars one
        // too.
        stars()[0].starQuoteBean!!.regularMarketPrice = 1.0
        realm.commitTransaction()
        saveStar(1, "USD", "EUR", money = 250.0)
        saveStar(2, "JPY", "CNY")
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.srlRefreshLayoutPhone)
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
            .apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener
        // The listener is called directly, as a pull gesture would trigger it. The isRefreshing
        // check shows that the call itself turned the spinner on.
        listener.onRefresh()
        assertTrue(swipe.isRefreshing)
        idleUntil { !swipe.isRefreshing && stars().all { it.starQuoteBean != null && it.starQuoteBean!!.regularMarketPrice != 1.0 } }

        assertEquals(listOf("USDCNY", "USDEUR", "JPYCNY"), pairs())
        val colours = mutableSetOf<Int>()
        stars().forEachIndexed { i, star ->
            val quote = star.starQuoteBean!!
            val rate = standInRate(star.currencyFromName, star.currencyToName)
            val previous = standInRate(star.currencyFromName, star.currencyToName, back = 1)
            assertEquals(rate, quote.regularMarketPrice, rate * 1e-9)
            // The expected change is the current rate minus the rate one step back, within a
            // relative tolerance of 1e-9.
            assertEquals(rate - previous, quote.regularMarketChange, rate * 1e-9)
            val row = rowAt(list, i)
            assertEquals(moneyText(star.money, quote.regularMarketPrice), row.findViewById<TextView>(R.id.exchangeRate).text.toString())
            // The shown change is cut toward zero at 3 places, and the sign of the cut value picks
            // the arrow and colour. A change of 0.0004 cuts to 0.000, so it shows no arrow and
            // uses colorFontLight.
            val change = BigDecimal.valueOf(quote.regularMarketChange).setScale(3, RoundingMode.DOWN)
            val (arrow, colour) = when (change.signum()) {
                1 -> main.getString(R.string.arrow_up) to R.color.colorUp
                -1 -> main.getString(R.string.arrow_down) to R.color.colorDown
                else -> "" to R.color.colorFontLight
            }
            val percent = row.findViewById<TextView>(R.id.percent)
            assertEquals("$change$arrow", percent.text.toString())
            assertEquals(ContextCompat.getColor(main, colour), percent.currentTextColor)
            colours += colour
        }
        // All three colours must appear across the three pairs, so the quotes must include a rise,
        // a fall and a flat change.
        assertEquals(3, colours.size)
    }

    @Test
    fun dragReordersSwipeDeletesUndoRestores() {
        launchWithThreeStars()
        val callback = touchCallback()
        // long press starts the drag; the finger moves the first row over the second and lets go
        val first = holder(0)
        first.itemView.performLongClick()
        val second = holder(1)
        // onMove is asked whether the first row may take the second's place, and onMoved then
        // applies the swap. ACTION_UP ends the drag, and the looper is advanced by one second so
        // delayed work runs. Both the rows and Realm's sortNum order must change.
        assertTrue(callback.onMove(list, first, second))
        callback.onMoved(list, first, 0, second, 1, 0, 0)
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(listOf("USDEUR", "USDCNY", "JPYCNY"), pairs())
        assertEquals(listOf("USDEUR", "USDCNY", "JPYCNY"), stars().map { it.searchCode })
        // the selected pair stays selected in its new place
        assertEquals("USDCNY" to listOf("USDCNY"), chartPair() to flaggedPairs())

        // After the reorder, position 1 holds USDCNY.
        swipeLeft(1)
        assertEquals(listOf("USDEUR", "JPYCNY"), pairs())
        assertTrue(isDeleted("USDCNY"))
        undo()
        assertEquals(listOf("USDEUR", "USDCNY", "JPYCNY"), pairs())
        assertFalse(isDeleted("USDCNY"))
        assertEquals(listOf("USDEUR", "USDCNY", "JPYCNY"), stars().map { it.searchCode })
    }

    @Test
    fun deleteAndUndoKeepTheSelectionOnTheRightRow() {
        launchWithThreeStars()
        rowAt(list, 2).performClick()
        assertEquals("JPYCNY", chartPair())
        // delete above the selected row: the selection stays on its pair, also after undo
        swipeLeft(0)
        assertEquals("JPYCNY" to listOf("JPYCNY"), chartPair() to flaggedPairs())
        undo()
        assertEquals(listOf("USDCNY", "USDEUR", "JPYCNY"), pairs())
        assertEquals("JPYCNY" to listOf("JPYCNY"), chartPair() to flaggedPairs())
        // delete the selected row: the row above it is selected, and stays so after undo
        swipeLeft(2)
        assertEquals("USDEUR" to listOf("USDEUR"), chartPair() to flaggedPairs())
        undo()
        assertEquals("USDEUR", chartPair())
        // delete below the selected row: nothing moves
        swipeLeft(2)
        assertEquals("USDEUR" to listOf("USDEUR"), chartPair() to flaggedPairs())
        undo()
        assertEquals(listOf("USDCNY", "USDEUR", "JPYCNY"), pairs())
        // delete the selected top row: the next pair is selected, down to the last row
        rowAt(list, 0).performClick()
        swipeLeft(0)
        assertEquals("USDEUR" to listOf("USDEUR"), chartPair() to flaggedPairs())
        swipeLeft(0)
        assertEquals("JPYCNY" to listOf("JPYCNY"), chartPair() to flaggedPairs())
        swipeLeft(0)
        // The emptied list keeps a single no-data row, and the range buttons are cleared.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(main.getString(R.string.no_data), (rowAt(list, 0) as TextView).text.toString())
        assertEquals(0, ranges.adapter!!.itemCount)
        // undo into the emptied list: the pair replaces the no-data row and its chart comes back
        undo()
        assertEquals(listOf("JPYCNY"), pairs())
        idleUntil { chart.data != null && ranges.adapter!!.itemCount > 0 }
        assertEquals("JPYCNY" to listOf("JPYCNY"), chartPair() to flaggedPairs())
    }

    @Test
    fun backFromTheDetailWithFewerStarsSelectsTheFirst() {
        launchWithThreeStars()
        rowAt(list, 2).performClick()
        chart.performClick()
        // The chart started the detail for a result. The request is kept so the result can be
        // delivered later.
        val request = shadowOf(main).nextStartedActivityForResult.intent
        // while the detail is open, the first star is deleted
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        // The deletion is made in Realm while the main screen is in the background, so the screen
        // sees it only when the result arrives.
        stars()[0].isDelete = true
        realm.commitTransaction()
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null)
        idle()
        assertEquals(listOf("USDEUR", "JPYCNY"), pairs())
        assertEquals("USDEUR" to listOf("USDEUR"), chartPair() to flaggedPairs())
    }

    /** Taps a range button with the chart cache emptied; returns the chart of that range then fetched and stored. */
    private fun tapRange(buttons: RecyclerView, range: String): ResultBean {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        // Clearing the cache first means the bean found below was fetched by this tap, not left
        // over from earlier.
        realm.where(ResultBean::class.java).findAll().deleteAllFromRealm()
        realm.commitTransaction()
        rowAt(buttons, rowTexts(buttons, R.id.tvTime).indexOf(range)).performClick()
        idleUntil { realm.where(ResultBean::class.java).equalTo("range", range).findFirst() != null }
        return realm.where(ResultBean::class.java).equalTo("range", range).findFirst()!!
    }

    @Test
    fun rangeButtonsAskForTheirIntervalsInListAndDetail() {
        // A LinkedHashMap keeps insertion order, so ranges are tapped from 1d to max. Each tap
        // must store a key ending in range and interval, for example "USDCNY1d30m", and a matching
        // dataGranularity.
        val intervals = linkedMapOf("1d" to "30m", "5d" to "90m", "1mo" to "1d", "3mo" to "1d", "6mo" to "1wk",
            "1y" to "1mo", "2y" to "3mo", "5y" to "3mo", "10y" to "3mo", "ytd" to "3mo", "max" to "3mo")
        saveStar(0, "USD", "CNY")
        saveStar(1, "USD", "EUR")
        launch()
        idleUntil { chart.data != null && ranges.adapter!!.itemCount > 0 }
        for ((range, interval) in intervals) {
            val bean = tapRange(ranges, range)
            assertEquals("USDCNY$range$interval" to interval, bean.key to bean.meta!!.dataGranularity)
        }
        // the detail of the second pair, opened from the star list's chart
        rowAt(list, 1).performClick()
        chart.performClick()
        val detail = Robolectric.buildActivity(ActivityChart::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val buttons = detail.findViewById<RecyclerView>(R.id.rvTimeLine)
        idleUntil { buttons.adapter!!.itemCount > 0 }
        for ((range, interval) in intervals) {
            val bean = tapRange(buttons, range)
            assertEquals("USDEUR$range$interval" to interval, bean.key to bean.meta!!.dataGranularity)
        }
    }
}
