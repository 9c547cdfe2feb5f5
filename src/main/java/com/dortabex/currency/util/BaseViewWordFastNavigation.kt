/*
 * Draws the letters A to Z in equal rows and turns touches into letter picks. A touch or drag maps
 * its y position to a row, highlights that letter and tells the listener; setTouchIndex lets a
 * list mark the letter it is showing without telling the listener.
 */
package com.dortabex.currency.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.dortabex.currency.R

/**
 * The A-Z letter bar beside the currency lists: a touch reports its letter, setTouchIndex marks one.
 */
class BaseViewWordFastNavigation @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface OnWordChangeListener {
        fun wordChange(word: String?)
    }

    private val words = ('A'..'Z').map { it.toString() }
    /**
     * -1 highlights nothing; a word outside A-Z also gives -1.
     */
    private var touchIndex = -1
    private var onWordChangeListener: OnWordChangeListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 12 * resources.displayMetrics.scaledDensity
    }

    fun setOnWordChangeListener(listener: OnWordChangeListener) {
        onWordChangeListener = listener
    }

    fun setTouchIndex(word: String) {
        touchIndex = words.indexOf(word)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cellHeight = height.toFloat() / words.size
        words.forEachIndexed { index, word ->
            paint.color = ContextCompat.getColor(context, if (index == touchIndex) R.color.colorAccent else R.color.colorFontLight)
            // Baseline at row middle plus half the text size: rows of 20 px and 24 px text put A's
            // baseline at 22.
            canvas.drawText(word, width / 2f, cellHeight * index + (cellHeight + paint.textSize) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Height 520, y 130: 130/520*26 = 6.5, cut to 6, letter G; y above or below the
                // view clamps to A or Z.
                val index = if (height == 0) 0 else (event.y / height * words.size).toInt().coerceIn(0, words.size - 1)
                // A drag reports only when it crosses into another letter.
                if (event.action == MotionEvent.ACTION_DOWN || index != touchIndex) {
                    setTouchIndex(words[index])
                    onWordChangeListener?.wordChange(words[index])
                }
            }
            MotionEvent.ACTION_UP -> performClick()
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true
    }
}
