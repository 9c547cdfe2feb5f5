/*
 * Serves one fixed chart reply from a loopback HttpServer and points the Yahoo address at it
 * through withYahooAt. Both the chart model and the star-list model fetch the same five-day chart,
 * and a recorder captures what each passes to resultRefreshChart. For each one, the bean handed on
 * and the bean stored in Realm under its key must both keep only the points with a usable close,
 * with the matching timestamps dropped too.
 */
package com.dortabex.currency.chart

import com.dortabex.currency.entity.yahoo.ResultBean
import com.dortabex.currency.idleUntil
import com.dortabex.currency.recorder
import com.dortabex.currency.withYahooAt
import com.sun.net.httpserver.HttpServer
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress
import com.dortabex.currency.starlist.IC as StarListIC
import com.dortabex.currency.starlist.IM as StarListIM

@RunWith(RobolectricTestRunner::class)
class ChartPointFilterTest {

    @Test
    fun zeroAndNullClosesAreDroppedWithTheirTimestamps() {
        // a chart the stand-in never sends: a 0.0 and a null close among good ones
        val body = ("{\"chart\":{\"result\":[{\"meta\":{\"validRanges\":[\"1d\",\"5d\"]},\"timestamp\":[1000,2000,3000,4000]," +
            "\"indicators\":{\"quote\":[{\"close\":[7.1,0.0,null,7.3]}]}}],\"error\":null}}").toByteArray()
        // Port 0 lets the system choose a free port, which is read back from server.address.port.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Every path gets the same 200 reply with its exact length, so both models receive
        // identical data.
        server.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        val got = HashMap<String, ResultBean>()
        try {
            withYahooAt("http://127.0.0.1:${server.address.port}/") {
                // recorder builds an IC.IMResult that calls the lambda when resultRefreshChart is
                // invoked; the map key matches the Realm key made of code, range and interval.
                IM(recorder(IC.IMResult::class.java, "resultRefreshChart") { got["USDCNY5d1d"] = it[0] as ResultBean })
                    .getChartYahoo("USDCNY", "5d", "1d")
                StarListIM(recorder(StarListIC.IMResult::class.java, "resultRefreshChart") { got["EURUSD5d1d"] = it[0] as ResultBean })
                    .getChartYahoo("EURUSD", "5d", "1d")
                // Both fetches run asynchronously, so the wait ends only when both callbacks have
                // fired.
                idleUntil { got.size == 2 }
            }
        } finally {
            // Stopping in finally shuts the server down even when the wait or a fetch fails.
            server.stop(0)
        }
        for ((key, passedOn) in got) {
            val stored = Realm.getDefaultInstance().where(ResultBean::class.java).equalTo("key", key).findFirst()!!
            for (bean in listOf(passedOn, stored)) {
                // Timestamps 2000 and 3000 go with the 0.0 and null closes, so only 1000 and 4000
                // remain, in their original order.
                assertEquals(listOf(1000L, 4000L), bean.timestamp.map { it.longValue })
                assertEquals(listOf(7.1, 7.3), bean.indicators!!.quote[0]!!.close.map { it.doubleValue })
            }
        }
    }
}
