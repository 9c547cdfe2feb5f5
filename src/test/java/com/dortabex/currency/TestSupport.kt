package com.dortabex.currency

import YahooFinanceStub
import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.dortabex.currency.entity.Star
import io.realm.Realm
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.lang.reflect.Proxy
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Duration

/**
 * Points APIController at the Yahoo stand-in: the one yahoo.base.url names, else one started here
 * on a free port.
 */
fun useYahooStandIn() {
    if (System.getProperty("yahoo.base.url") == null) {
        val server = YahooFinanceStub.start(0)
        System.setProperty("yahoo.base.url", "http://127.0.0.1:${server.address.port}/")
    }
}

/**
 * Runs the main looper until the condition holds: network results arrive on it from the io threads.
 */
fun idleUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in ${timeoutMs}ms" }
        Thread.sleep(20)
    }
}

/** Runs posted work and the layout passes that follow (RecyclerView rows after a data change). */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

/** The toolbar's SearchView (R.id.toolbar, R.id.menuSearch), expanded as a user taps it. */
fun searchView(activity: Activity): SearchView {
    val item = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menuSearch)
    item.expandActionView()
    return item.actionView as SearchView
}

/** The tvCurrencyCode texts of the rows on screen. */
fun shownCodes(list: RecyclerView) =
    (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvCurrencyCode).text.toString() }

/** An amount as the app shows it by default: cut toward zero to 3 decimals. */
fun cut3(d: Double) = BigDecimal.valueOf(d).setScale(3, RoundingMode.DOWN).toString()

/** x * y reckoned in exact decimals, as the app multiplies amounts. */
fun exactMul(x: Double, y: Double) = BigDecimal(x.toString()).multiply(BigDecimal(y.toString())).toDouble()

/** Runs block with APIController pointed at url, then puts the previous yahoo.base.url back. */
fun <T> withYahooAt(url: String, block: () -> T): T {
    val before = System.getProperty("yahoo.base.url")
    System.setProperty("yahoo.base.url", url)
    try {
        return block()
    } finally {
        if (before == null) System.clearProperty("yahoo.base.url") else System.setProperty("yahoo.base.url", before)
    }
}

/** A result interface (e.g. a model's IMResult) whose calls of method reach onCall; other calls do nothing. */
fun <T> recorder(cls: Class<T>, method: String, onCall: (Array<Any?>) -> Unit): T =
    cls.cast(Proxy.newProxyInstance(cls.classLoader, arrayOf(cls)) { _, m, args -> if (m.name == method) onCall(args); null })

/** Stores a starred pair (no quote yet, as a new star before its first refresh). */
fun saveStar(key: Int, from: String, to: String, money: Double = 100.0): Star {
    val realm = Realm.getDefaultInstance()
    realm.beginTransaction()
    val star = realm.copyToRealmOrUpdate(Star(key, from + to, from, "", to, "", null, key, false, money))
    realm.commitTransaction()
    return star
}

/** money x price as the app shows it: the exact product cut (ROUND_DOWN) to the default 3 places. */
fun times3(money: Double, price: Double) = cut3(exactMul(money, price))

/** A star row's "money = money x price". */
fun moneyText(money: Double, price: Double) = "$money = " + times3(money, price)

/** The view of the list's row at position, scrolled into view and laid out. */
fun rowAt(list: RecyclerView, position: Int): View {
    shadowOf(Looper.getMainLooper()).idle()
    list.scrollToPosition(position)
    list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
    list.layout(list.left, list.top, list.right, list.bottom)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** The text of view id in each of the list's rows, in order. */
fun rowTexts(list: RecyclerView, id: Int): List<String> =
    (0 until (list.adapter?.itemCount ?: 0)).map { rowAt(list, it).findViewById<TextView>(id)?.text?.toString() ?: "" }

/** TO per FROM from the stand-in's rates file: on its newest date, or the date before with back = 1. */
fun standInRate(from: String, to: String, back: Int = 0): Double {
    val rows = File("stubs/yahoo/rates.csv").readLines().drop(1).map { it.split(",") }
    val date = rows.map { it[0] }.distinct().sorted().let { it[it.size - 1 - back] }
    fun perUsd(code: String) = rows.single { it[0] == date && it[1] == code }[2].toDouble()
    return perUsd(to) / perUsd(from)
}
