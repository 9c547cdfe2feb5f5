/*
 * Inflates a numeric keypad layout into this LinearLayout and turns taps into a typed number
 * string. onClick matches the tapped key by view id and tells the optional click listener first,
 * passing the key's label text. It then feeds that label to controlResultStr, which edits the
 * single resultBuilder buffer and reports the buffer's whole content to the optional result
 * listener after each accepted key.
 */
package com.dortabex.currency.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dortabex.currency.R
import com.dortabex.currency.base.setClicker

class CustomKeyboard @JvmOverloads constructor(
    mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(mContext, attrs, defStyleAttr), View.OnClickListener {

    init {
        // Attaching to this makes the findViewById calls below find the keypad's keys.
        LayoutInflater.from(mContext).inflate(R.layout.view_custom_keyboard, this, true)

        // Hands this view and the twelve keys to setClicker; onClick reacts only to their ids.
        setClicker(
            this,
            findViewById(R.id.num0),
            findViewById(R.id.num1),
            findViewById(R.id.num2),
            findViewById(R.id.num3),
            findViewById(R.id.num4),
            findViewById(R.id.num5),
            findViewById(R.id.num6),
            findViewById(R.id.num7),
            findViewById(R.id.num8),
            findViewById(R.id.num9),
            findViewById(R.id.numDot),
            findViewById(R.id.numDel)
        )
    }

    /**
     * These properties are initialized after the init block, which does not read them.
     */
    private var mCustomKeyboardClickListener: CustomKeyboardClickListener? = null

    private var mCustomKeyboardResultListener: CustomKeyboardResultListener? = null

    /**
     * Holds the entry typed so far; only controlResultStr appends to it and clearData empties it.
     */
    private val resultBuilder = StringBuilder("")

    /**
     * Empties the buffer without notifying the result listener.
     */
    fun clearData() {
        if (!resultBuilder.isBlank()) resultBuilder.delete(0, resultBuilder.length)
    }

    fun setOnCustomKeyboardClickListener(customKeyboardClickListener: CustomKeyboardClickListener) {
        mCustomKeyboardClickListener = customKeyboardClickListener
    }

    fun setCustomKeyboardResultListener(customKeyboardResultListener: CustomKeyboardResultListener) {
        mCustomKeyboardResultListener = customKeyboardResultListener
    }

    /**
     * A null view or any other id does nothing; each branch calls the click listener before
     * updating the buffer.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Del's label is still passed on because controlResultStr recognises deletion by
            // comparing it with keyboard_del.
            R.id.numDel -> {
                mCustomKeyboardClickListener?.numDelClick()
                controlResultStr(findViewById<TextView>(R.id.numDel).text.toString())
            }
            R.id.num7 -> {
                mCustomKeyboardClickListener?.num7Click(findViewById<TextView>(R.id.num7).text.toString())
                controlResultStr(findViewById<TextView>(R.id.num7).text.toString())
            }
            R.id.num8 -> {
                mCustomKeyboardClickListener?.num8Click(findViewById<TextView>(R.id.num8).text.toString())
                controlResultStr(findViewById<TextView>(R.id.num8).text.toString())
            }
            R.id.num9 -> {
                mCustomKeyboardClickListener?.num9Click(findViewById<TextView>(R.id.num9).text.toString())
                controlResultStr(findViewById<TextView>(R.id.num9).text.toString())
            }
            R.id.num4 -> {
                mCustomKeyboardClickListener?.num4Click(findViewById<TextView>(R.id.num4).text.toString())
                controlResultStr(findViewById<TextView>(R.id.num4).text.toString())
            }
            R.id.num5 -> {
                mCustomKeyboardClickListener?.num5Click(findViewById<TextView>(R.id.num5).text.toString())
                controlResultStr(findViewById<TextView>(R.id.num5).text.toString())
            }
            R.id.num6 -> {
                mCustomKeyboardClickListener?.num6Click(findViewById<TextView>(R.id.num6).text.toString())
                controlResultStr(findViewById<TextView>(R.id.num6).text.toString())
            }
            R.id.num1 -> {
                mCustomKeyboardClickListener?.num1Click(findViewById<TextView>(R.id.num1).text.toString())
                controlResultStr(findViewById<TextView>(R.id.num1).text.toString())
            }
            R.id.num2 -> {
                mCustomKeyboardClickListener?.num2Click(findViewById<TextView>(R.id.num2).text.toString())
                controlResultStr(findViewById<TextView>(R.id.num2).text.toString())
            }
            R.id.num3 -> {
                mCustomKeyboardClickListener?.num3Click(findViewById<TextView>(R.id.num3).text.toString())
                controlResultStr(findViewById<TextView>(R.id.num3).text.toString())
            }
            R.id.numDot -> {
                mCustomKeyboardClickListener?.numDotClick(findViewById<TextView>(R.id.numDot).text.toString())
                controlResultStr(findViewById<TextView>(R.id.numDot).text.toString())
            }
            R.id.num0 -> {
                mCustomKeyboardClickListener?.num0Click(findViewById<TextView>(R.id.num0).text.toString())
                controlResultStr(findViewById<TextView>(R.id.num0).text.toString())
            }
        }
    }

    /**
     * Decides by label text, not view id, so a label that matches none of the string resources is
     * simply appended.
     */
    private fun controlResultStr(value: String) {
        // Delete clears the whole entry, not one character, then reports the empty string.
        if (context.getString(R.string.keyboard_del) == value) {
            clearData()
            mCustomKeyboardResultListener?.keyboardResult(resultBuilder.toString())
            return
        }
        if (context.getString(R.string.keyboard_dot) == value) {
            // A dot needs a non-blank buffer with no dot yet. For example, "1" then dot gives
            // "1.", another dot leaves "1.", and a dot on an empty buffer leaves it empty; the
            // result is reported either way.
            if (resultBuilder.isNotBlank() && !resultBuilder.contains(context.getString(R.string.keyboard_dot))) {
                resultBuilder.append(value)
            }
            mCustomKeyboardResultListener?.keyboardResult(resultBuilder.toString())
            return
        }

        if (context.getString(R.string.keyboard_0) == value) {
            // A zero typed when the buffer is exactly "0" is dropped, and no result is reported.
            if (resultBuilder.length == 1 && resultBuilder.toString() == context.getString(R.string.keyboard_0)) {
                return
            }
        }

        // Other labels, and a zero after other input such as "10", are appended and the full
        // string is reported.
        resultBuilder.append(value)
        mCustomKeyboardResultListener?.keyboardResult(resultBuilder.toString())
    }

    /**
     * Digit and dot callbacks get the tapped key's label text; delete gets none.
     */
    interface CustomKeyboardClickListener {
        fun num0Click(value: String)
        fun num1Click(value: String)
        fun num2Click(value: String)
        fun num3Click(value: String)
        fun num4Click(value: String)
        fun num5Click(value: String)
        fun num6Click(value: String)
        fun num7Click(value: String)
        fun num8Click(value: String)
        fun num9Click(value: String)
        fun numDotClick(value: String)
        fun numDelClick()
    }

    /**
     * Receives the whole current entry after each key that reaches a report.
     */
    interface CustomKeyboardResultListener {
        fun keyboardResult(value: String)
    }
}
