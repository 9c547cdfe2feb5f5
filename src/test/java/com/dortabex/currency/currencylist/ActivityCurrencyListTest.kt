/*
 * Tests the pair picker and the keys given to new stars. setUp runs the launcher once so the
 * Currency table is filled before any picker opens. The first test walks the picker: saving with
 * nothing chosen, then with only "from" chosen, searching by code, English name and Chinese name,
 * swapping, jumping with the letter bar, and finally saving a Star whose quote is fetched. The
 * second test seeds rows whose key order and sortNum order disagree, then checks that both pickers
 * give each new row the highest key plus one and the highest sortNum plus one.
 */
package com.dortabex.currency.currencylist

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dortabex.currency.LauncherActivity
import com.dortabex.currency.R
import com.dortabex.currency.currencylistsingle.CurrencyListSingleActivity
import com.dortabex.currency.entity.Currency
import com.dortabex.currency.entity.RealTimeStar
import com.dortabex.currency.entity.Star
import com.dortabex.currency.idleUntil
import com.dortabex.currency.searchView
import com.dortabex.currency.settle
import com.dortabex.currency.shownCodes
import com.dortabex.currency.standInRate
import com.dortabex.currency.useYahooStandIn
import com.dortabex.currency.util.BaseViewWordFastNavigation
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ActivityCurrencyListTest {

    @Before
    fun setUp() {
        useYahooStandIn()
        // Only the side effect of the launcher is needed; the built activity is not kept.
        Robolectric.buildActivity(LauncherActivity::class.java).setup() // first launch fills the currency table
    }

    @Test
    fun chooseSwapSearchJumpAndSaveAPair() {
        val activity = Robolectric.buildActivity(ActivityCurrencyList::class.java).setup().get()
        // Settling lets the list load its currencies before the views are read.
        settle()
        val list = activity.findViewById<RecyclerView>(R.id.rvCurrencyList)
        // The full table, in its stored order, is what the list shows with no query, so it also
        // gives the positions used by the letter bar.
        val all = Realm.getDefaultInstance().where(Currency::class.java).findAll()
        val search = searchView(activity)
        // The query is set without submitting it; after settling, the codes currently shown are
        // returned.
        fun searchFor(query: String): List<String> {
            search.setQuery(query, false)
            settle()
            return shownCodes(list)
        }
        // This mirrors the filter: code and English name match ignoring case, and the Chinese name
        // matches as written.
        fun matches(query: String) = all.filter {
            it.code.contains(query, true) || it.nameEN.contains(query, true) || it.nameCN.contains(query)
        }.map { it.code }

        shadowOf(activity).clickMenuItem(R.id.menuDone)
        // Saving with no currency chosen only shows toast_currency_error_1.
        assertEquals(activity.getString(R.string.toast_currency_error_1), ShadowToast.getTextOfLatestToast())

        // by code: the first tap fills "from"
        assertEquals(listOf("JPY"), searchFor("jpy"))
        // With a single match, the first row is JPY; the first tap fills the "from" slot.
        list.getChildAt(0).performClick()
        assertEquals("JPY", activity.findViewById<TextView>(R.id.tvCurrencyFromOne).text.toString())
        shadowOf(activity).clickMenuItem(R.id.menuDone)
        // With only "from" chosen, saving shows a different error, toast_currency_error_2.
        assertEquals(activity.getString(R.string.toast_currency_error_2), ShadowToast.getTextOfLatestToast())

        // by English name, then by Chinese name: the next tap fills "to"
        assertEquals(matches("krone"), searchFor("krone"))
        // This first confirms that the table holds exactly one match for the Chinese query, so the
        // list check that follows is exact.
        assertEquals(listOf("EUR"), matches("欧元"))
        assertEquals(listOf("EUR"), searchFor("欧元"))
        // With "from" already set, this tap fills "to".
        list.getChildAt(0).performClick()
        assertEquals("EUR", activity.findViewById<TextView>(R.id.tvCurrencyToOne).text.toString())

        activity.findViewById<android.view.View>(R.id.ivChange).performClick()
        assertEquals("EUR", activity.findViewById<TextView>(R.id.tvCurrencyFromOne).text.toString())
        assertEquals("JPY", activity.findViewById<TextView>(R.id.tvCurrencyToOne).text.toString())

        // letter bar: the full list again, then a touch on "M" brings the first M currency to the top
        searchFor("")
        assertEquals(all.size, list.adapter!!.itemCount)
        val bar = activity.findViewById<BaseViewWordFastNavigation>(R.id.bvWordFastNavigation)
        // The bar is split into 26 equal bands for A–Z, and y is the middle of M's band: with a
        // height of 520, each band is 20 and y = 12.5 × 20 = 250.
        val y = (('M' - 'A') + 0.5f) * bar.height / 26
        val now = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.width / 2f, y, 0))
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, bar.width / 2f, y, 0))
        settle()
        // The list must scroll so the first currency sorted under M is the first visible row.
        val firstM = all.indexOfFirst { it.sort == "M" }
        assertEquals(firstM, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        assertEquals(all[firstM].code, shownCodes(list)[0])

        shadowOf(activity).clickMenuItem(R.id.menuDone)
        // Saving is asynchronous, so the test waits until the activity is finishing before reading
        // the toast and the result.
        idleUntil { activity.isFinishing }
        assertEquals(activity.getString(R.string.toast_success), ShadowToast.getTextOfLatestToast())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val star = Realm.getDefaultInstance().where(Star::class.java).findAll().single()
        // After the swap the saved pair is EUR to JPY, with the flag names for both currencies.
        assertEquals(listOf("EURJPY", "EUR", "flag_eu", "JPY", "flag_japan"), listOf(star.searchCode,
            star.currencyFromName, star.currencyFromFlag, star.currencyToName, star.currencyToFlag))
        assertEquals("EURJPY=X", star.starQuoteBean!!.symbol)
        val price = standInRate("EUR", "JPY")
        // Prices are compared within a relative tolerance of 1e-9.
        assertEquals(price, star.starQuoteBean!!.regularMarketPrice, price * 1e-9)
    }

    @Test
    fun newStarsTakeTheHighestKeyAndSortNumPlusOne() {
        // after a reorder the highest key and the highest sortNum belong to different rows
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        realm.insertOrUpdate(listOf(
            Star(3, "USDCNY", "USD", "flag_usa", "CNY", "flag_china", sortNum = 0),
            Star(1, "EURUSD", "EUR", "flag_eu", "USD", "flag_usa", sortNum = 5),
            RealTimeStar(3, "USD", "flag_usa", 0), RealTimeStar(1, "EUR", "flag_eu", 5)))
        realm.commitTransaction()
        // pick searches for each code in turn, taps the first row shown, saves and waits for the
        // picker to finish.
        fun pick(activity: Activity, vararg codes: String) {
            settle()
            for (code in codes) {
                searchView(activity).setQuery(code, false)
                settle()
                activity.findViewById<RecyclerView>(R.id.rvCurrencyList).getChildAt(0).performClick()
            }
            shadowOf(activity).clickMenuItem(R.id.menuDone)
            idleUntil { activity.isFinishing }
        }
        // The pair picker saves a GBPJPY star; the single picker then adds CNY to the real-time
        // list.
        pick(Robolectric.buildActivity(ActivityCurrencyList::class.java).setup().get(), "GBP", "JPY")
        pick(Robolectric.buildActivity(CurrencyListSingleActivity::class.java).setup().get(), "CNY")

        // The new star gets key 4 (3 + 1) and sortNum 6 (5 + 1), and the seeded rows keep their
        // values; the real-time table follows the same rule.
        assertEquals(mapOf("USDCNY" to (3 to 0), "EURUSD" to (1 to 5), "GBPJPY" to (4 to 6)),
            realm.where(Star::class.java).findAll().associate { it.searchCode to (it.key to it.sortNum) })
        assertEquals(mapOf("USD" to (3 to 0), "EUR" to (1 to 5), "CNY" to (4 to 6)),
            realm.where(RealTimeStar::class.java).findAll().associate { it.code to (it.key to it.sortNum) })
    }
}
