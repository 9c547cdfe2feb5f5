/*
 * Builds the keypad on its own and records every value it reports to its listener. type clicks the
 * given keys and returns the last report, while the full report list is checked once to show that
 * each key sends the whole buffer. Together the cases cover a leading dot, a repeated dot, DEL, a
 * repeated leading zero and input after DEL.
 */
package com.dortabex.currency.customview

import android.view.View
import com.dortabex.currency.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CustomKeyboardTest {

    @Test
    fun keypadInputRules() {
        val keypad = CustomKeyboard(RuntimeEnvironment.getApplication())
        val reports = mutableListOf<String>()
        keypad.setCustomKeyboardResultListener(object : CustomKeyboard.CustomKeyboardResultListener {
            override fun keyboardResult(value: String) {
                reports += value
            }
        })
        // Only the last report is returned, and it reflects the buffer after every key has been
        // clicked.
        fun type(vararg keys: Int): String {
            keys.forEach { keypad.findViewById<View>(it).performClick() }
            return reports.last()
        }
        assertEquals("", type(R.id.numDot)) // no leading dot
        assertEquals("1.5", type(R.id.num1, R.id.numDot, R.id.numDot, R.id.num5)) // one dot at most
        assertEquals(listOf("", "1", "1.", "1.", "1.5"), reports) // each key reports the whole buffer
        assertEquals("", type(R.id.numDel)) // DEL clears
        // After DEL the buffer is empty; the first 0 gives "0", the second is dropped, and then
        // ".7" follows.
        assertEquals("0.7", type(R.id.num0, R.id.num0, R.id.numDot, R.id.num7)) // a second 0 after a lone 0 is dropped
        // DEL empties "0.7", so 3 starts a new value instead of being appended.
        assertEquals("3", type(R.id.numDel, R.id.num3))
    }
}
