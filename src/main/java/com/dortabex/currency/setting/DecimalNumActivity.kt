/*
 * Lets the user pick how many decimal places to show, from 0 to 4, using five rows. A tap stores
 * two values in BaseSPUtil: a pattern string under "value_decimal_num_str" and the count under
 * "key_default_decimal_num". It then returns RESULT_OK and closes. AdapterStarList.formatDouble
 * reads that count when it cuts rates.
 */
package com.dortabex.currency.setting

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import com.dortabex.currency.R
import com.dortabex.currency.base.BaseActivity
import com.dortabex.currency.base.initToolbar
import com.dortabex.currency.base.setClicker
import com.dortabex.currency.util.BaseSPUtil

class DecimalNumActivity : BaseActivity(), View.OnClickListener {
    override fun getLayout(): Int {
        return R.layout.activity_decimal_num
    }

    override fun initP() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        initToolbar(
            this,
            findViewById(R.id.toolbar),
            getString(R.string.settingNum),
            true
        )
        // This activity is the single listener for all five rows, and onClick tells them apart by
        // view id.
        setClicker(
            this,
            findViewById<RelativeLayout>(R.id.rlDecimalNum0),
            findViewById(R.id.rlDecimalNum1),
            findViewById(R.id.rlDecimalNum2),
            findViewById(R.id.rlDecimalNum3),
            findViewById(R.id.rlDecimalNum4)
        )
    }

    override fun requestServer() {
    }

    /**
     * A null view or an unmatched id falls through the when, so nothing is saved and the screen
     * stays open.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rlDecimalNum0 -> {
                saveData("0", 0)
            }
            R.id.rlDecimalNum1 -> {
                saveData("0.0", 1)
            }
            R.id.rlDecimalNum2 -> {
                saveData("0.00", 2)
            }
            R.id.rlDecimalNum3 -> {
                saveData("0.000", 3)
            }
            R.id.rlDecimalNum4 -> {
                saveData("0.0000", 4)
            }
        }
    }

    private fun saveData(
        value: String,
        num: Int
    ) {
        // Both keys are written before setResult and finish, so the caller already sees the new
        // values when RESULT_OK arrives. For example, the third row stores "0.00" and 2.
        BaseSPUtil.getInstance(this).put("value_decimal_num_str", value)
        BaseSPUtil.getInstance(this).put("key_default_decimal_num", num)
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun getDataFromLastView() {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow closes the screen without calling setResult, so the caller gets Activity's
        // default RESULT_CANCELED.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
