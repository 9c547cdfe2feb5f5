/*
 * Hosts one chart fragment for a single currency pair. The intent extras are copied into fields
 * and passed to FragmentChart.newInstance, and the fragment is added to the flChartRoot container
 * with its class name as tag. The activity is the fragment's OnChartInteractionListener. Back
 * navigation and the toolbar home button both finish it with RESULT_OK.
 */
package com.dortabex.currency.chart

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import com.dortabex.currency.R
import com.dortabex.currency.base.BaseActivity
import kotlinx.android.synthetic.main.activity_chart.*

class ActivityChart:BaseActivity(),FragmentChart.OnChartInteractionListener {

    /**
     * 图表Fragment
     */
    private var fragmentChart: FragmentChart? = null
    /**
     * isPhone
     */
    private var isPhone = false
    /**
     * key值
     */
    private var key = 0
    /**
     * 货币代码
     */
    private var code = ""
    /**
     * range
     */
    private var range = ""
    /**
     * interval
     */
    private var interval = ""

    override fun getLayout(): Int {
        return R.layout.activity_chart
    }

    override fun initP() {
    }

    override fun requestServer() {
    }

    // Missing extras keep the field defaults of false, 0 and empty strings. newInstance later
    // drops the empty strings, so the fragment's own defaults apply.
    override fun getDataFromLastView() {
        if (null != intent.extras) {
            isPhone = intent.extras!!.getBoolean("isPhone")
            key = intent.extras!!.getInt("key", 0)
            code = intent.extras!!.getString("code", "")
            range = intent.extras!!.getString("range", "")
            interval = intent.extras!!.getString("interval", "")
        }
    }

    // Reads the fields that getDataFromLastView fills, so that method must have run first.
    override fun initView(savedInstanceState: Bundle?) {
        setSupportActionBar(toolbar)
        supportActionBar?.setTitle(R.string.titleChartDetail)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // 初始化FragmentManager
        val fragmentManager = supportFragmentManager
        // 开启一个Fragment事务
        val transaction = fragmentManager.beginTransaction()
        if (null == fragmentChart) {
            fragmentChart = FragmentChart.newInstance(isPhone, key, code, range, interval)
        }
        // 如果Activity中没有Fragment，就新加一个
        if (null == fragmentManager.findFragmentByTag(FragmentChart::class.java.name)) {
            transaction.add(R.id.flChartRoot, fragmentChart!!, FragmentChart::class.java.name)
        }

        transaction.commit()
    }

    override fun refreshStarListByChart() {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                closeActivity()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        closeActivity()
    }

    // Back press and the home button share this method, so the caller receives RESULT_OK however
    // the screen is left.
    private fun closeActivity(){
        this.setResult(Activity.RESULT_OK)
        this.finish()
    }

}
