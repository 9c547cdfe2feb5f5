package com.dortabex.currency

import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortabex.currency.entity.Currency
import com.dortabex.currency.main.MainActivity
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {

    @Before
    fun setUp() = useYahooStandIn()

    @Test
    fun launchAgreeAndShowMainScreen() {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        assertTrue(Realm.getDefaultInstance().where(Currency::class.java).findAll().size > 40)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<Button>(R.id.agree).performClick()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val next = shadowOf(launcher).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.rvStarListForPhone)
        idleUntil { list.childCount > 0 && list.getChildAt(0).findViewById<TextView>(R.id.exchangeRate).text.isNotEmpty() }
        println("Main screen (${main.title}):")
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            println("  " + listOf(R.id.currencyNameFrom, R.id.currencyNameTo, R.id.exchangeRate, R.id.percent)
                .joinToString("  ") { row.findViewById<TextView>(it).text })
        }
    }
}
