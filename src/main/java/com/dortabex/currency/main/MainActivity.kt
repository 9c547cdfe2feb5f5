/*
 * Hosts the star list and, on tablets, a chart pane, and passes star clicks from the list to the
 * chart and refresh requests from the chart back to the list.
 */
package com.dortabex.currency.main

import android.os.Bundle
import com.dortabex.currency.R
import com.dortabex.currency.base.BaseActivity
import com.dortabex.currency.chart.FragmentChart
import com.dortabex.currency.starlist.FragmentStarList
import com.dortabex.currency.starlist.OnStarListInteractionListener

/**
 * The star list alone on a phone; on a sw600dp screen the list beside the chart pane.
 */
class MainActivity : BaseActivity(), OnStarListInteractionListener, FragmentChart.OnChartInteractionListener {

    private var fragmentStarList: FragmentStarList? = null
    private var fragmentChart: FragmentChart? = null

    override fun getLayout(): Int = R.layout.activity_main

    override fun initP() {
    }

    override fun getDataFromLastView() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        val isTablet = resources.getBoolean(R.bool.isTablet)
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // After a recreate (rotation or a language change) the fragment manager has already
        // restored the fragments, so they are looked up by container first; adding unconditionally
        // would stack a second copy in the same container.
        fragmentStarList = fragmentManager.findFragmentById(R.id.flStarList) as FragmentStarList?
        if (fragmentStarList == null) {
            // The flag passed is true on a phone and false on a tablet.
            fragmentStarList = FragmentStarList.newInstance(!isTablet)
            transaction.add(R.id.flStarList, fragmentStarList!!)
        }
        if (isTablet) {
            fragmentChart = fragmentManager.findFragmentById(R.id.flChart) as FragmentChart?
            if (fragmentChart == null) {
                fragmentChart = FragmentChart.newInstance(false, 0, null, null, null)
                transaction.add(R.id.flChart, fragmentChart!!)
            }
        }
        transaction.commit()
    }

    override fun requestServer() {
    }

    /**
     * On a phone fragmentChart stays null, so star clicks go nowhere here.
     */
    override fun onStarClick(key: Int, code: String) {
        fragmentChart?.loadStarData(key, code)
    }

    override fun loadStarData(key: Int, code: String) {
        fragmentChart?.loadStarData(key, code)
    }

    /**
     * Only a list found or created in initView receives the chart's refresh request.
     */
    override fun refreshStarListByChart() {
        fragmentStarList?.refreshStarListByChart()
    }
}
