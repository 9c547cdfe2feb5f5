package com.dortabex.currency

import YahooFinanceStub
import android.os.Looper
import org.robolectric.Shadows.shadowOf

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

/** Stores a starred pair (no quote yet, as a new star before its first refresh). */
fun saveStar(key: Int, from: String, to: String, money: Double = 100.0): com.dortabex.currency.entity.Star {
    val realm = io.realm.Realm.getDefaultInstance()
    realm.beginTransaction()
    val star = realm.copyToRealmOrUpdate(
        com.dortabex.currency.entity.Star(key, from + to, from, "", to, "", null, key, false, money))
    realm.commitTransaction()
    return star
}

/** money x price as the app shows it: the double product cut (ROUND_DOWN) to the default 3 places. */
fun times3(money: Double, price: Double): String {
    val product = java.math.BigDecimal(money.toString()).multiply(java.math.BigDecimal(price.toString()))
    return java.math.BigDecimal(product.toDouble()).setScale(3, java.math.RoundingMode.DOWN).toString()
}

/** A star row's "money = money x price". */
fun moneyText(money: Double, price: Double) = "$money = " + times3(money, price)

/** The view of the list's row at position, scrolled into view and laid out. */
fun rowAt(list: androidx.recyclerview.widget.RecyclerView, position: Int): android.view.View {
    shadowOf(Looper.getMainLooper()).idle()
    list.scrollToPosition(position)
    val exactly = android.view.View.MeasureSpec.EXACTLY
    list.measure(android.view.View.MeasureSpec.makeMeasureSpec(list.width, exactly),
        android.view.View.MeasureSpec.makeMeasureSpec(list.height, exactly))
    list.layout(list.left, list.top, list.right, list.bottom)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

/** The text of view id in each of the list's rows, in order. */
fun rowTexts(list: androidx.recyclerview.widget.RecyclerView, id: Int): List<String> =
    (0 until (list.adapter?.itemCount ?: 0)).map {
        rowAt(list, it).findViewById<android.widget.TextView>(id)?.text?.toString() ?: ""
    }
