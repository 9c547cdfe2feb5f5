/*
 * Tests the multi-currency converter and its single-currency picker. shownRows reads the visible
 * rows, and expected rebuilds them from the quotes stored for the base joined with each code. The
 * first test adds four currencies through the picker and then types an amount. It reorders and
 * deletes rows by calling the list's swipe callback directly and checks the stored sortNum after
 * each step. The second test follows the picker's highlight through searches. The third seeds
 * currencies and one quote, checks the rates the model gives for each base, then checks the screen
 * with no server to reach.
 */
package com.dortabex.currency.realtime

import android.graphics.drawable.RippleDrawable
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.dortabex.currency.LauncherActivity
import com.dortabex.currency.R
import com.dortabex.currency.currencylistsingle.CurrencyListSingleActivity
import com.dortabex.currency.cut3
import com.dortabex.currency.entity.RealTimeListData
import com.dortabex.currency.entity.RealTimeStar
import com.dortabex.currency.entity.yahoo.StarQuoteBean
import com.dortabex.currency.exactMul
import com.dortabex.currency.idleUntil
import com.dortabex.currency.recorder
import com.dortabex.currency.searchView
import com.dortabex.currency.settle
import com.dortabex.currency.shownCodes
import com.dortabex.currency.useYahooStandIn
import com.dortabex.currency.withYahooAt
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.net.ServerSocket

/** The rows on screen: code and amount, or the no-data text. */
private fun shownRows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }.map {
    // The no-data row is a bare TextView, while currency rows hold a code view and a money view.
    if (it is TextView) it.text.toString()
    else it.findViewById<TextView>(R.id.tvCurrencyCode).text.toString() + " " + it.findViewById<TextView>(R.id.tvMoney).text
}

@RunWith(RobolectricTestRunner::class)
class ActivityRealTimeExchangeTest {

    @Before
    fun setUp() {
        useYahooStandIn()
        Robolectric.buildActivity(LauncherActivity::class.java).setup() // first launch fills the currency table
    }

    /**
     * The !! fails the test if no quote is stored for the symbol from + to + "=X".
     */
    private fun price(from: String, to: String) = Realm.getDefaultInstance().where(StarQuoteBean::class.java)
        .equalTo("symbol", "$from$to=X").findFirst()!!.regularMarketPrice

    /** The rows expected with base shown as money and every other code as money x price(base, code). */
    private fun expected(base: String, money: Double, vararg codes: String) =
        codes.map { "$it " + if (it == base) money.toString() else cut3(exactMul(money, price(base, it))) }

    @Test
    @Config(qualifiers = "h800dp") // room for four rows above the keypad
    fun addTypeRebaseReorderAndDelete() {
        // No real-time rows exist yet, so the list shows only the no-data text.
        val converter = Robolectric.buildActivity(ActivityRealTimeExchange::class.java).setup().get()
        settle()
        val list = converter.findViewById<RecyclerView>(R.id.rvRealTimeExchangeList)
        val noData = listOf(converter.getString(R.string.no_data))
        assertEquals(noData, shownRows(list))

        // For each code, the add menu's request intent is used to build the picker, the row for
        // that code is tapped, the picker saves and its result is handed back.
        for (code in listOf("USD", "EUR", "CNY", "GBP")) {
            shadowOf(converter).clickMenuItem(R.id.menuAddCurrency)
            val request = shadowOf(converter).nextStartedActivityForResult.intent
            val single = Robolectric.buildActivity(CurrencyListSingleActivity::class.java, request).setup().get()
            settle()
            searchView(single).setQuery(code, false)
            settle()
            val rows = single.findViewById<RecyclerView>(R.id.rvCurrencyList)
            // The row is found by its index among the shown codes, because a search can match more
            // than one currency.
            rows.getChildAt(shownCodes(rows).indexOf(code)).performClick()
            shadowOf(single).clickMenuItem(R.id.menuDone)
            idleUntil { single.isFinishing }
            // Only the result code is handed back; the intent is null.
            shadowOf(converter).receiveResult(request, shadowOf(single).resultCode, null)
            settle()
        }
        assertEquals(expected("USD", 100.0, "USD", "EUR", "CNY", "GBP"), shownRows(list))

        // Keys 2 then 5 set the base amount to 25.0.
        for (key in listOf(R.id.num2, R.id.num5)) converter.findViewById<View>(key).performClick()
        settle()
        assertEquals(expected("USD", 25.0, "USD", "EUR", "CNY", "GBP"), shownRows(list))

        // drag CNY above EUR: the order is stored as sortNum
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        fun holder(position: Int) = list.findViewHolderForAdapterPosition(position)!!
        // Moving position 2 (CNY) onto position 1 (EUR) swaps those two rows.
        callback.onMove(list, holder(2), holder(1))
        settle()
        // sortNums queries again on each call, so it shows what is stored at that moment.
        val sortNums = { Realm.getDefaultInstance().where(RealTimeStar::class.java).findAll().associate { it.code to it.sortNum } }
        assertEquals(mapOf("USD" to 0, "CNY" to 1, "EUR" to 2, "GBP" to 3), sortNums())

        // tapping EUR makes it the base, at the default amount
        holder(2).itemView.findViewById<View>(R.id.clRootView).performClick()
        settle()
        assertEquals(expected("EUR", 100.0, "USD", "CNY", "EUR", "GBP"), shownRows(list))

        // the base stays the base when it is dragged
        callback.onMove(list, holder(2), holder(1))
        converter.findViewById<View>(R.id.num5).performClick()
        settle()
        assertEquals(expected("EUR", 5.0, "USD", "EUR", "CNY", "GBP"), shownRows(list))
        // a refresh keeps the rates against the dragged base
        converter.resultRefreshData()
        settle()
        assertEquals(expected("EUR", 5.0, "USD", "EUR", "CNY", "GBP"), shownRows(list))

        // swipe deletes; deleting the base makes the next row the base, with rates against it
        callback.onSwiped(holder(0), ItemTouchHelper.LEFT)
        settle()
        assertEquals(expected("EUR", 5.0, "EUR", "CNY", "GBP"), shownRows(list))
        // Swiping the base EUR makes CNY, the next row, the base, and the amount of 5.0 carries
        // over.
        callback.onSwiped(holder(0), ItemTouchHelper.LEFT)
        settle()
        assertEquals(expected("CNY", 5.0, "CNY", "GBP"), shownRows(list))
        // Deleted rows are removed from Realm, not only from the screen.
        assertEquals(setOf("CNY", "GBP"), sortNums().keys)
        // The last two rows are swiped away one at a time, settling after each.
        repeat(2) {
            callback.onSwiped(holder(0), ItemTouchHelper.LEFT)
            settle()
        }
        assertEquals(noData, shownRows(list))
        assertEquals(emptyMap<String, Int>(), sortNums())
        // a refresh with only the no-data row left
        converter.resultRefreshData()
        settle()
        assertEquals(noData, shownRows(list))
    }

    @Test
    fun theTappedCurrencyStaysHighlightedThroughSearches() {
        // The picker is built without a request intent.
        val single = Robolectric.buildActivity(CurrencyListSingleActivity::class.java).setup().get()
        val rows = single.findViewById<RecyclerView>(R.id.rvCurrencyList)
        fun search(query: String) {
            searchView(single).setQuery(query, false)
            settle()
        }
        fun tap(code: String) {
            rows.getChildAt(shownCodes(rows).indexOf(code)).performClick()
            settle()
        }
        // A row counts as highlighted when its RippleDrawable background has at least one layer.
        fun highlighted() = shownCodes(rows).filterIndexed { i, _ -> (rows.getChildAt(i).background as RippleDrawable).numberOfLayers > 0 }
        search("Dollar")
        tap("AUD")
        assertEquals(listOf("AUD"), highlighted())
        search("USD")
        // AUD is not in the USD results, so nothing shown is highlighted.
        assertEquals(emptyList<String>(), highlighted())
        search("Dollar")
        // Tapping CAD replaces AUD as the choice, and a later search for CAD still shows it
        // highlighted.
        tap("CAD")
        search("CAD")
        assertEquals(listOf("CAD"), highlighted())
        shadowOf(single).clickMenuItem(R.id.menuDone)
        idleUntil { single.isFinishing }
        // Only the last tap, CAD, is saved as a real-time currency.
        assertEquals(listOf("CAD"), Realm.getDefaultInstance().where(RealTimeStar::class.java).findAll().map { it.code })
    }

    @Test
    fun crossRatesComeFromTheStoredQuoteOfBasePlusCode() {
        // The seed is USD, EUR and JPY with sortNum 0–2, plus one quote, USDEUR=X, priced at 0.9.
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        realm.insertOrUpdate(listOf(RealTimeStar(0, "USD", "flag_usa", 0), RealTimeStar(1, "EUR", "flag_eu", 1),
            RealTimeStar(2, "JPY", "flag_japan", 2), StarQuoteBean("USDEUR=X", 0.9, 0.01, 1.1)))
        realm.commitTransaction()
        val rates = mutableListOf<List<Double>>()
        // recorder keeps the exchange value of each row passed to resultDataByCode, one list per
        // call.
        val model = IM(recorder(IC.IMResult::class.java, "resultDataByCode") {
            rates += (it[0] as List<*>).map { row -> (row as RealTimeListData).exchange }
        })
        listOf(null, "EUR", "GBP").forEach { model.getDataByCode(it) }
        // With a null base, the first row (USD) is the base: 1.0 for itself, 0.9 from USDEUR, and
        // −1.0 for JPY, which has no quote. With EUR as base, only EUR gets 1.0. GBP is not
        // stored, so it gives an empty list.
        assertEquals(listOf(listOf(1.0, 0.9, -1.0), listOf(-1.0, 1.0, -1.0), emptyList()), rates)

        // on screen, with nothing to fetch (no server behind the address): "--" where no quote is stored
        val closedPort = ServerSocket(0, 0, InetAddress.getLoopbackAddress()).use { it.localPort }
        withYahooAt("http://127.0.0.1:$closedPort/") {
            val converter = Robolectric.buildActivity(ActivityRealTimeExchange::class.java).setup().get()
            settle()
            val list = converter.findViewById<RecyclerView>(R.id.rvRealTimeExchangeList)
            // The −1.0 rate shows as "--", while EUR shows 100 × 0.9 cut to three places.
            assertEquals(listOf("USD 100.0", "EUR ${cut3(exactMul(100.0, 0.9))}", "JPY --"), shownRows(list))
            list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.clRootView).performClick()
            settle()
            // With EUR as the base, no EUR-based quote is stored, so both other rows show "--".
            assertEquals(listOf("USD --", "EUR 100.0", "JPY --"), shownRows(list))
        }
    }
}
