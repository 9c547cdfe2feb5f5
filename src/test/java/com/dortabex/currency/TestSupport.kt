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
