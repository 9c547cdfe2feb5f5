package com.dortabex.currency.base

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.dortabex.currency.util.BaseSPUtil
import java.math.BigDecimal

/**
 * Sets the title, makes the toolbar the support action bar and shows the home arrow when asked.
 */
fun initToolbar(activity: AppCompatActivity, toolbar: Toolbar, title: String, showHome: Boolean) {
    toolbar.title = title
    activity.setSupportActionBar(toolbar)
    activity.supportActionBar?.setDisplayHomeAsUpEnabled(showHome)
}

@JvmName("initToolbarOf")
fun AppCompatActivity.initToolbar(toolbar: Toolbar, title: String, showHome: Boolean) {
    initToolbar(this, toolbar, title, showHome)
}

/**
 * Each given view gets the listener; the listener itself is not one of the views.
 */
fun setClicker(listener: View.OnClickListener, vararg views: View) {
    for (view in views) {
        view.setOnClickListener(listener)
    }
}

fun <T> T.setClicker(vararg views: View) where T : Fragment, T : View.OnClickListener {
    setClicker(this as View.OnClickListener, *views)
}

/**
 * Cut toward zero (ROUND_DOWN) to the "key_default_decimal_num" scale, 3 when unset.
 */
fun formatDouble(fragment: Fragment, value: Double): String {
    val scale = BaseSPUtil.getInstance(fragment.requireContext()).getInt("key_default_decimal_num", 3)
    return BigDecimal.valueOf(value).setScale(scale, BigDecimal.ROUND_DOWN).toString()
}

@JvmName("formatDoubleOf")
fun Fragment.formatDouble(value: Double): String = formatDouble(this, value)
