/*
 * Runs the star list in a large landscape configuration, where the list and a FragmentChart pane
 * sit side by side. Two stars are saved before MainActivity is built; the test waits for every row
 * rate and for the pane to fill, then taps the second row. The pane must switch to that pair and
 * its converter line. Typing 250 on the pane's keypad must update the pane, the Star's stored
 * money and that one row only, while the first row keeps the default 100.
 */
package com.dortabex.currency.main

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortabex.currency.R
import com.dortabex.currency.chart.FragmentChart
import com.dortabex.currency.entity.Star
import com.dortabex.currency.idleUntil
import com.dortabex.currency.moneyText
import com.dortabex.currency.rowAt
import com.dortabex.currency.rowTexts
import com.dortabex.currency.saveStar
import com.dortabex.currency.times3
import com.dortabex.currency.useYahooStandIn
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
class TabletTwoPaneTest {

    @Before
    fun setUp() = useYahooStandIn()

    @Test
    fun tappedStarFillsTheChartPaneAndTypedAmountRefreshesTheList() {
        saveStar(0, "USD", "CNY")
        saveStar(1, "EUR", "JPY")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.flChart) is FragmentChart)
        val list = main.findViewById<RecyclerView>(R.id.rvStarListForTablet)
        val from = main.findViewById<TextView>(R.id.tvCurrencyFromTablet)
        val to = main.findViewById<TextView>(R.id.tvCurrencyToTablet)
        // The wait ends only when every row has a rate and the pane shows its pair.
        idleUntil { rowTexts(list, R.id.exchangeRate).all { it.isNotEmpty() } && from.text.isNotEmpty() }
        // Before any tap, the pane shows the first saved star.
        assertEquals("USD" to "CNY", from.text.toString() to to.text.toString())

        rowAt(list, 1).performClick()
        assertEquals("EUR" to "JPY", from.text.toString() to to.text.toString())
        val star = Realm.getDefaultInstance().where(Star::class.java).equalTo("searchCode", "EURJPY").findFirst()!!
        val price = star.starQuoteBean!!.regularMarketPrice
        // Only the start of the converter line is checked, with 100 EUR times the stored price at
        // three places.
        assertTrue(main.findViewById<TextView>(R.id.tvBaseConverterTablet).text.toString()
            .startsWith("100.0 EUR = ${times3(100.0, price)} JPY, "))

        assertEquals(moneyText(100.0, price), rowAt(list, 1).findViewById<TextView>(R.id.exchangeRate).text.toString())
        // the amount typed on the pane's keypad shows in the pane and in the list row
        main.findViewById<View>(R.id.tvIHaveMoneyTablet).performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.rlKeyboardRootTablet).visibility)
        val keypad = main.findViewById<View>(R.id.cvKeyboardTablet)
        // The keys are looked up inside the pane's keypad view, so it is that keypad that receives
        // the clicks.
        listOf(R.id.num2, R.id.num5, R.id.num0).forEach { keypad.findViewById<View>(it).performClick() }
        // The row refresh is asynchronous; the wait ends when row 1 shows 250 × price.
        idleUntil { rowAt(list, 1).findViewById<TextView>(R.id.exchangeRate).text.toString() == moneyText(250.0, price) }
        assertEquals("250.0", main.findViewById<TextView>(R.id.tvIHaveMoneyTablet).text.toString())
        // star is a managed Realm object, so reading money now returns the value the keypad wrote.
        assertEquals(250.0, star.money, 0.0)
        // The first row still shows 100 at its own price, so typing changed only the tapped star's
        // row.
        assertEquals(moneyText(100.0, Realm.getDefaultInstance().where(Star::class.java)
            .equalTo("searchCode", "USDCNY").findFirst()!!.starQuoteBean!!.regularMarketPrice),
            rowAt(list, 0).findViewById<TextView>(R.id.exchangeRate).text.toString())
    }
}
