/*
 * Shows the user's starred currencies in a list that can be reordered and swiped to delete. On
 * phones it also draws a line chart of the selected star's close prices, with a row of range
 * buttons; on tablets the chosen star is handed to the host activity instead. The fragment is the
 * view half of a presenter pair: it calls mIp to load the local list, fetch quotes, load chart
 * data, sort, delete and undo, and the presenter answers through the result callbacks, which
 * rebuild dataList and redraw. dataList is shared with the list adapter, and selectItemPosition,
 * mirrored into the adapter's curPosition, must keep pointing at the same star through every
 * callback, drag and delete.
 */
package com.dortabex.currency.starlist

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.google.android.material.snackbar.Snackbar
import com.qq.e.ads.banner2.UnifiedBannerView
import com.dortabex.currency.R
import com.dortabex.currency.ad.AdUtil
import com.dortabex.currency.base.BaseFragment
import com.dortabex.currency.base.formatDouble
import com.dortabex.currency.base.setClicker
import com.dortabex.currency.chart.ActivityChart
import com.dortabex.currency.currencylist.ActivityCurrencyList
import com.dortabex.currency.entity.EntityNoData
import com.dortabex.currency.entity.Star
import com.dortabex.currency.entity.yahoo.ResultBean
import com.dortabex.currency.network.RealmString
import com.dortabex.currency.realtime.ActivityRealTimeExchange
import com.dortabex.currency.setting.ActivitySetting
import com.dortabex.currency.util.BaseFirstLaunch
import com.dortabex.currency.util.BaseSPUtil
import java.util.Collections

/**
 * Argument key written by newInstance and read back in onCreate; it selects the phone layout
 * (toolbar, timeline, chart) or the tablet layout.
 */
private const val IS_PHONE = "isPhone"

class FragmentStarList : BaseFragment(), IC.IV, SwipeRefreshLayout.OnRefreshListener,
    View.OnClickListener, AdapterStarList.OnStarListClickListener,
    AdapterTimeline.OnTimelineClickListener {

    /**
     * Presenter, supplied through setPresenter and released in onDestroy; every use goes through
     * ?., so presenter calls made after destroy do nothing.
     */
    private var mIp: IC.IP? = null
    private var isPhone = false
    /**
     * Host activity, set in onAttach; in tablet mode it receives star clicks and the selected star
     * to load.
     */
    private var listener: OnStarListInteractionListener? = null
    /**
     * Rows for the list: Star objects, or a single EntityNoData placeholder when there are no
     * stars. The same list object is handed to the adapter, so every change here must be followed
     * by a notify call.
     */
    private val dataList = ArrayList<Any>()
    private val adapterStarList = AdapterStarList(dataList, this)
    private val timeLineList = ArrayList<RealmString>()
    private val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    private var itemTouchHelper: ItemTouchHelper
    private var adapterTimeline: AdapterTimeline? = null
    /**
     * Adapter position of the last swiped row, kept for resultDelete and resultUndo; -1 until the
     * first swipe.
     */
    private var mDeletePosition = -1
    /**
     * mDeleteStar and mViewHolder are set only in onSwiped, which must run before resultDelete or
     * resultUndo reads them; the star is handed back to the presenter on undo and the holder
     * anchors the snackbar.
     */
    private lateinit var mDeleteStar: Star
    private lateinit var mViewHolder: RecyclerView.ViewHolder
    /**
     * Chart range and interval used until a timeline button is chosen; getYahooDataOnce overwrites
     * both, and both are also passed to the chart activity.
     */
    private var range = "3mo"
    private var interval = "5d"
    /**
     * Index into dataList of the selected star, mirrored into adapterStarList.curPosition; the
     * result callbacks reset it to 0 when a shorter list would leave it out of bounds.
     */
    private var selectItemPosition = 0
    /**
     * Last banner placed in a container, kept so onPause can destroy it.
     */
    private var mUnifiedBannerView: UnifiedBannerView? = null

    /**
     * Whatever result the chart activity returns, the star list is reloaded from local storage and
     * the rewarded video prompt may follow.
     */
    private val launcherFragmentChart = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        refreshStarListByChart()
        showRewardedVideoAlert()
    }
    /**
     * After the currency picker closes, the local star list is reloaded regardless of the result,
     * so newly starred currencies appear.
     */
    private val launcherActivityCurrencyList = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        mIp?.getStarListLocal(context)
    }
    private val baseFirstLaunch = BaseFirstLaunch()

    init {
        // Drag to reorder and swipe to delete both go through SortHelper; it is attached to the
        // list in initView.
        itemTouchHelper = ItemTouchHelper(SortHelper())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnStarListInteractionListener) {
            listener = context
        } else {
            // The fragment cannot work without the host callbacks, so a host that lacks them stops
            // here.
            throw RuntimeException("$context must implement OnStarListInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onResume() {
        super.onResume()
        // Banners appear only once BaseFirstLaunch reports more than a day since first launch.
        // Phone and tablet layouts use different containers, chosen by isPhone; any exception
        // while loading is swallowed so the screen still works without an ad.
        if (baseFirstLaunch.isMoreThenOneDay(requireContext())) {
            try {
                if (isPhone) {
                    if (activity != null) {
                        val adBannerPhone = view?.findViewById<View>(R.id.adBannerPhone)
                        if (adBannerPhone != null) {
                            view?.findViewById<RelativeLayout>(R.id.adBannerPhone)?.visibility = View.VISIBLE
                            view?.findViewById<RelativeLayout>(R.id.adBannerPhone)?.removeAllViews()
                            AdUtil.showBanner(activity, object : AdUtil.BannerAdCallback {
                                override fun onNoAD(msg: String?) {

                                }

                                // A received banner is removed from any earlier parent before
                                // being added, since a view can have only one parent; it is then
                                // remembered for onPause.
                                override fun onADReceive(unifiedBannerView: UnifiedBannerView?) {
                                    unifiedBannerView?.let {
                                        if (unifiedBannerView.parent != null && unifiedBannerView.parent is ViewGroup) {
                                            (unifiedBannerView.parent as ViewGroup).removeAllViews()
                                        }
                                        view?.findViewById<RelativeLayout>(R.id.adBannerPhone)?.addView(unifiedBannerView)
                                        mUnifiedBannerView = unifiedBannerView
                                    }
                                }

                                override fun onADClicked() {

                                }

                                // Closing the ad or leaving the app through it empties the
                                // container.
                                override fun onADClosed() {
                                    view?.findViewById<RelativeLayout>(R.id.adBannerPhone)?.removeAllViews()
                                }

                                override fun onADLeftApplication(unifiedBannerView: UnifiedBannerView?) {
                                    view?.findViewById<RelativeLayout>(R.id.adBannerPhone)?.removeAllViews()
                                }

                            })
                        }
                    }
                } else {
                    if (activity != null) {
                        val adBannerTablet = view?.findViewById<View>(R.id.adBannerTablet)
                        if (adBannerTablet != null) {
                            view?.findViewById<RelativeLayout>(R.id.adBannerTablet)?.visibility = View.VISIBLE
                            view?.findViewById<RelativeLayout>(R.id.adBannerTablet)?.removeAllViews()
                            AdUtil.showBanner(activity, object : AdUtil.BannerAdCallback {
                                override fun onNoAD(msg: String?) {

                                }

                                // Same handling as the phone branch, applied to the tablet
                                // container.
                                override fun onADReceive(unifiedBannerView: UnifiedBannerView?) {
                                    unifiedBannerView?.let {
                                        if (unifiedBannerView.parent != null && unifiedBannerView.parent is ViewGroup) {
                                            (unifiedBannerView.parent as ViewGroup).removeAllViews()
                                        }
                                        view?.findViewById<RelativeLayout>(R.id.adBannerTablet)?.addView(unifiedBannerView)
                                        mUnifiedBannerView = unifiedBannerView
                                    }
                                }

                                override fun onADClicked() {

                                }

                                override fun onADClosed() {
                                    view?.findViewById<RelativeLayout>(R.id.adBannerTablet)?.removeAllViews()
                                }

                                override fun onADLeftApplication(unifiedBannerView: UnifiedBannerView?) {
                                    view?.findViewById<RelativeLayout>(R.id.adBannerTablet)?.removeAllViews()
                                }

                            })
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun onPause() {
        // Destroys the current banner before pausing; onResume requests a new one next time.
        AdUtil.destroyBanner(mUnifiedBannerView)
        super.onPause()
    }

    override fun onDestroy() {
        // Lets the presenter release its work and drops the reference so later calls become
        // no-ops.
        mIp?.destroy()
        mIp = null
        super.onDestroy()
    }

    override fun setPresenter(presenter: IC.IP) {
        mIp = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            isPhone = it.getBoolean(IS_PHONE)
        }
    }

    override fun getLayout(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_star_list, container, false)
    }

    override fun initP() {
        // The presenter is built with this fragment as its view; this method keeps no reference to
        // it, so mIp is set only through setPresenter.
        IP(this)
    }

    override fun initView() {
        // Phone mode wires the toolbar menu: adding a currency goes through the launcher so the
        // list reloads on return, while real-time exchange and settings are plain starts. Tablet
        // mode has a menuAdd view handled in onClick.
        if (isPhone) {
            requireView().findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.titleStarList)
            requireView().findViewById<Toolbar>(R.id.toolbar)
                .inflateMenu(R.menu.menu_star_list)
            requireView().findViewById<Toolbar>(R.id.toolbar)
                .setOnMenuItemClickListener {
                    when (it.itemId) {
                        R.id.menuAdd -> {
                            launcherActivityCurrencyList.launch(
                                Intent(
                                    activity,
                                    ActivityCurrencyList::class.java
                                )
                            )
                        }
                        R.id.menuRealTimeExchange -> {
                            startActivity(
                                Intent(
                                    activity,
                                    ActivityRealTimeExchange::class.java
                                )
                            )
                        }
                        R.id.menuSetting -> {
                            startActivity(Intent(activity, ActivitySetting::class.java))
                        }
                    }
                    // Returning true marks every menu click as handled.
                    true
                }
        } else {
            setClicker(this, requireView().findViewById(R.id.menuAdd))
        }
        // Both modes share one adapter, layout manager and touch helper; only phone mode adds the
        // horizontal range timeline and the chart.
        if (isPhone) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.srlRefreshLayoutPhone)
                .setOnRefreshListener(this)
            requireView().findViewById<RecyclerView>(R.id.rvStarListForPhone).adapter =
                adapterStarList
            requireView().findViewById<RecyclerView>(R.id.rvStarListForPhone).layoutManager =
                linearLayoutManager
            requireView().findViewById<RecyclerView>(R.id.rvStarListForPhone)
                .addItemDecoration(
                    DividerItemDecoration(
                        requireView().findViewById<RecyclerView>(R.id.rvStarListForPhone).context,
                        linearLayoutManager.orientation
                    )
                )
            itemTouchHelper.attachToRecyclerView(requireView().findViewById(R.id.rvStarListForPhone))
            adapterTimeline = AdapterTimeline(timeLineList, this)
            requireView().findViewById<RecyclerView>(R.id.rvTimeLine).adapter = adapterTimeline
            requireView().findViewById<RecyclerView>(R.id.rvTimeLine).layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            initChart()
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.srlRefreshLayoutTablet)
                .setOnRefreshListener(this)
            requireView().findViewById<RecyclerView>(R.id.rvStarListForTablet).adapter =
                adapterStarList
            requireView().findViewById<RecyclerView>(R.id.rvStarListForTablet).layoutManager =
                linearLayoutManager
            requireView().findViewById<RecyclerView>(R.id.rvStarListForTablet)
                .addItemDecoration(
                    DividerItemDecoration(
                        requireView().findViewById<RecyclerView>(R.id.rvStarListForTablet).context,
                        linearLayoutManager.orientation
                    )
                )
            itemTouchHelper.attachToRecyclerView(requireView().findViewById(R.id.rvStarListForTablet))
        }
    }

    override fun initData() {

    }

    /**
     * Loads the saved star list first, then fetches fresh quotes; both answers come back through
     * the result callbacks.
     */
    override fun requestServer() {
        mIp?.getStarListLocal(context)
        mIp?.getYahooQuote()
    }

    override fun showWait(show: Boolean) {
        // Only one of the two refresh layouts exists in each mode; ?. skips the absent one.
        view?.findViewById<SwipeRefreshLayout>(R.id.srlRefreshLayoutPhone)
            ?.isRefreshing = show
        view?.findViewById<SwipeRefreshLayout>(R.id.srlRefreshLayoutTablet)
            ?.isRefreshing = show
    }

    override fun showNetworkError() {

    }

    override fun showServerError(errorMessage: String) {

    }

    /**
     * Pull-to-refresh repeats the initial load.
     */
    override fun onRefresh() {
        requestServer()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.menuAdd -> {
                launcherActivityCurrencyList.launch(
                    Intent(
                        activity,
                        ActivityCurrencyList::class.java
                    )
                )
            }
        }
    }

    override fun itemClick(star: Star) {
        // The position is found with indexOf, so the selection follows the clicked star even after
        // reordering.
        selectItemPosition = dataList.indexOf(star)
        // Phone mode reloads the chart for the current range; tablet mode passes the star's key
        // and search code to the host.
        if (isPhone) {
            getYahooDataOnce(range)
        } else {
            listener?.onStarClick(star.key, star.searchCode)
        }
    }

    override fun itemLongClick(holder: RecyclerView.ViewHolder) {
        // A long press starts a drag, which SortHelper.onMove then handles step by step.
        itemTouchHelper.startDrag(holder)
    }

    override fun onTimelineClick(time: RealmString) {
        // The range string of the tapped timeline button becomes the new chart range.
        getYahooDataOnce(time.stringValue)
    }

    override fun resultSort() {

    }

    /**
     * Replaces the list with the locally stored stars. Example: with five stars and selection 4, a
     * new list of three resets the selection to 0; an empty list yields one placeholder row, so
     * the selection also becomes 0.
     */
    override fun resultStarList(starList: List<Star>) {
        dataList.clear()
        if (starList.isEmpty()) {
            dataList.add(EntityNoData())
        } else {
            dataList.addAll(starList)
        }
        adapterStarList.notifyDataSetChanged()
        if (selectItemPosition >= dataList.size) {
            selectItemPosition = 0
            adapterStarList.curPosition = selectItemPosition
        }
        // Phone mode loads the chart of the selected star; tablet mode asks the host to load it,
        // but only once that star has quote data.
        if (isPhone) {
            if (dataList.isNotEmpty() && dataList[selectItemPosition] !is EntityNoData) {
                mIp?.getChartLocal(
                    (dataList[selectItemPosition] as Star).searchCode,
                    range,
                    interval
                )
            }
        } else {
            if (dataList.isNotEmpty() && dataList[selectItemPosition] !is EntityNoData) {
                if ((dataList[selectItemPosition] as Star).starQuoteBean != null) {
                    adapterStarList.curPosition = selectItemPosition
                    adapterStarList.notifyDataSetChanged()
                    listener?.loadStarData(
                        (dataList[selectItemPosition] as Star).key,
                        (dataList[selectItemPosition] as Star).searchCode
                    )
                }
            }
        }
    }

    /**
     * Same rebuild as resultStarList, then the chart of the selected star is reloaded with the
     * current range.
     */
    override fun resultRefreshStarList(starList: List<Star>) {
        dataList.clear()
        if (starList.isEmpty()) {
            dataList.add(EntityNoData())
        } else {
            dataList.addAll(starList)
        }
        adapterStarList.notifyDataSetChanged()
        // Same clamp as in resultStarList, because the reloaded list may be shorter than the old
        // selection.
        if (selectItemPosition >= dataList.size) {
            selectItemPosition = 0
            adapterStarList.curPosition = selectItemPosition
        }

        getYahooDataOnce(range)
    }

    override fun resultChartLocal(resultBean: ResultBean) {
        refreshChart(resultBean)
    }

    /**
     * Fresh quotes stop the refresh spinner in both layouts and replace the list. Only tablet mode
     * forwards the selected star to the host; phone mode leaves its chart as it is.
     */
    override fun resultYahooQuote(starList: List<Star>) {
        view?.findViewById<SwipeRefreshLayout>(R.id.srlRefreshLayoutPhone)
            ?.isRefreshing = false
        view?.findViewById<SwipeRefreshLayout>(R.id.srlRefreshLayoutTablet)
            ?.isRefreshing = false
        dataList.clear()
        if (starList.isEmpty()) {
            dataList.add(EntityNoData())
        } else {
            dataList.addAll(starList)
        }
        adapterStarList.notifyDataSetChanged()
        if (selectItemPosition >= dataList.size) {
            selectItemPosition = 0
            adapterStarList.curPosition = selectItemPosition
        }

        if (!isPhone) {
            if (dataList.isNotEmpty() && dataList[selectItemPosition] !is EntityNoData) {
                listener?.loadStarData(
                    (dataList[selectItemPosition] as Star).key,
                    (dataList[selectItemPosition] as Star).searchCode
                )
            }
        }
    }

    override fun resultRefreshChart(resultBean: ResultBean) {
        refreshChart(resultBean)
    }

    /**
     * Runs after the presenter has deleted mDeleteStar. The selection is adjusted before the row
     * is removed so it keeps pointing at the same star where it can. Example: stars A, B, C with C
     * selected at 2; deleting A at 0 moves the selection to 1, where C sits after removal.
     * Deleting C at 2 with B selected at 1 leaves it alone. Deleting row 0 while row 0 is selected
     * keeps 0, so the index never goes negative.
     */
    override fun resultDelete() {
        clearChart()
        if (dataList.size == 1) {
            selectItemPosition = 0
        } else {
            if (mDeletePosition == 0 && selectItemPosition == 0) {
                selectItemPosition = 0
            } else if (mDeletePosition <= selectItemPosition) {
                selectItemPosition--
            }
        }
        adapterStarList.curPosition = selectItemPosition
        dataList.removeAt(mDeletePosition)
        // Removing the last star leaves the placeholder and empties the range timeline.
        if (dataList.isEmpty()) {
            dataList.add(EntityNoData())
            timeLineList.clear()
            adapterTimeline?.notifyDataSetChanged()
        }
        adapterStarList.notifyDataSetChanged()
        // Clicks the star now at the selection so the chart or the host shows it.
        if (dataList.isNotEmpty() && dataList[0] !is EntityNoData) {
            itemClick(dataList[selectItemPosition] as Star)
        }
        // The snackbar is anchored to the swiped row; its action asks the presenter to restore the
        // stored star.
        Snackbar.make(mViewHolder.itemView, R.string.snack_msg_1, Snackbar.LENGTH_LONG)
            .setAction(R.string.snack_action_1) {
                mIp?.undoDelete(mDeleteStar)
            }
            .show()
    }

    override fun resultUndo() {
        // A placeholder left by deleting the last star is removed before the star goes back.
        if (dataList.isNotEmpty() && dataList[0] is EntityNoData) {
            dataList.clear()
            adapterStarList.notifyDataSetChanged()
        }
        // The star returns to the position it was swiped from.
        dataList.add(mDeletePosition, mDeleteStar)
        adapterStarList.notifyItemInserted(mDeletePosition)
        // If it is now the only star, it is clicked so its chart or host data loads.
        if (dataList.size == 1) {
            itemClick(dataList[selectItemPosition] as Star)
        } else if (mDeletePosition <= selectItemPosition) {
            // The restored row lands at or above the selected star, which moves down one row.
            selectItemPosition++
            adapterStarList.curPosition = selectItemPosition
        }
    }

    /**
     * Reloads the saved list after the chart activity returns.
     */
    fun refreshStarListByChart() {
        mIp?.refreshStarListLocal(context)
    }

    /**
     * Loads chart data for the selected star over the given range. It returns early when the list
     * is empty, holds only the placeholder, or the selected row is not a Star.
     */
    private fun getYahooDataOnce(range: String) {
        if (dataList.isEmpty()) return
        if (dataList.size == 1) {
            if (dataList[0] is EntityNoData) return
        }
        if (dataList[selectItemPosition] !is Star) return
        this.range = range
        // Pick the sampling interval that fits the selected range
        when (range) {
            "1d" -> {
                interval = "30m"
            }
            "1y" -> {
                interval = "1mo"
            }
            "2y" -> {
                interval = "3mo"
            }
            "5d" -> {
                interval = "90m"
            }
            "5y" -> {
                interval = "3mo"
            }
            "10y" -> {
                interval = "3mo"
            }
            "1mo" -> {
                interval = "1d"
            }
            "3mo" -> {
                interval = "1d"
            }
            "6mo" -> {
                interval = "1wk"
            }
            "max" -> {
                interval = "3mo"
            }
            "ytd" -> {
                interval = "3mo"
            }
        }
        // A range not listed above keeps the previous interval. Example: choosing 6mo sets the
        // interval to 1wk and requests the chart for the selected star's search code.
        mIp?.getChartLocal((dataList[selectItemPosition] as Star).searchCode, range, interval)
    }

    /**
     * The chart serves as a tap target: touch stays on for the click, while dragging, scaling and
     * zooming are off and axes, legend and description are hidden. A tap opens the chart activity
     * with the selected star's key, code, mode, range and interval, provided the selection still
     * points at a Star.
     */
    private fun initChart() {
        requireView().findViewById<LineChart>(R.id.lcChart).setOnClickListener {
            if (selectItemPosition >= dataList.size) return@setOnClickListener
            if (dataList[selectItemPosition] !is Star) return@setOnClickListener
            val i = Intent(activity, ActivityChart::class.java)
            val b = Bundle()
            b.putInt("key", (dataList[selectItemPosition] as Star).key)
            b.putString("code", (dataList[selectItemPosition] as Star).searchCode)
            b.putBoolean("isPhone", isPhone)
            b.putString("range", range)
            b.putString("interval", interval)
            i.putExtras(b)
            launcherFragmentChart.launch(i)
        }
        requireView().findViewById<LineChart>(R.id.lcChart).setTouchEnabled(true)
        requireView().findViewById<LineChart>(R.id.lcChart).setDragEnabled(false)
        requireView().findViewById<LineChart>(R.id.lcChart).setScaleXEnabled(false)
        requireView().findViewById<LineChart>(R.id.lcChart).setScaleYEnabled(false)
        requireView().findViewById<LineChart>(R.id.lcChart).isAutoScaleMinMaxEnabled = false
        requireView().findViewById<LineChart>(R.id.lcChart).setPinchZoom(false)
        requireView().findViewById<LineChart>(R.id.lcChart).setDoubleTapToZoomEnabled(false)
        requireView().findViewById<LineChart>(R.id.lcChart).description.isEnabled = false
        requireView().findViewById<LineChart>(R.id.lcChart).legend.isEnabled = false
        requireView().findViewById<LineChart>(R.id.lcChart).setNoDataText(getString(R.string.chart_no_data_msg))
        requireView().findViewById<LineChart>(R.id.lcChart).setNoDataTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.colorFontDark,
                null
            )
        )
        requireView().findViewById<LineChart>(R.id.lcChart).xAxis.isEnabled = false
        requireView().findViewById<LineChart>(R.id.lcChart).axisLeft.isEnabled = false
        requireView().findViewById<LineChart>(R.id.lcChart).axisRight.isEnabled = false
    }

    /**
     * Reused buffers for chart points and data sets, cleared on each refresh.
     */
    private val entryList = ArrayList<Entry>()
    private val iLineDataSetList = ArrayList<ILineDataSet>()

    /**
     * Only phone mode has a chart. The timeline is refreshed first, so the range buttons update
     * even when there are no close prices to draw.
     */
    private fun refreshChart(resultBean: ResultBean) {
        try {
            if (!isPhone) return
            refreshChartTimeline(resultBean)
            entryList.clear()
            // Missing indicators, an empty quote list or an empty close series each clear the
            // chart instead of drawing.
            if (resultBean.indicators == null) {
                clearChart()
                return
            }
            if (resultBean.indicators!!.quote.isEmpty()) {
                clearChart()
                return
            }
            if (resultBean.indicators!!.quote[0]!!.close.isEmpty()) {
                clearChart()
                return
            }
            if (resultBean.indicators != null) {
                if (resultBean.indicators!!.quote.size > 0) {
                    // Each close becomes one point with its index as x; the value passes through
                    // formatDouble and is parsed back to a float. Example: the third close becomes
                    // Entry(2f, value).
                    resultBean.indicators!!.quote[0]!!.close.forEachIndexed { index, realmDouble ->
                        entryList.add(
                            Entry(
                                index.toFloat(),
                                formatDouble(this, realmDouble.doubleValue).toFloat()
                            )
                        )
                    }
                }
            }
            // Draws a smooth filled line without circles, values or highlight lines; fillAlpha 150
            // on the 0 to 255 scale leaves the gradient partly transparent.
            val lineDataSet = LineDataSet(entryList, null)
            lineDataSet.mode = LineDataSet.Mode.CUBIC_BEZIER
            lineDataSet.setDrawCircles(false)
            lineDataSet.setDrawValues(false)
            lineDataSet.setDrawFilled(true)
            lineDataSet.fillDrawable =
                ResourcesCompat.getDrawable(resources, R.drawable.bg_chart_gradient, null)
            lineDataSet.fillAlpha = 150
            lineDataSet.color =
                ResourcesCompat.getColor(resources, R.color.colorChartLine, null)
            lineDataSet.setDrawHighlightIndicators(false)
            iLineDataSetList.clear()
            iLineDataSetList.add(lineDataSet)
            val lineData = LineData(iLineDataSetList)
            // The new data replaces the old; notifyDataSetChanged recomputes the chart and
            // invalidate redraws it.
            requireView().findViewById<LineChart>(R.id.lcChart).data = lineData
            requireView().findViewById<LineChart>(R.id.lcChart).notifyDataSetChanged()
            requireView().findViewById<LineChart>(R.id.lcChart).invalidate()
        } catch (e: Exception) {
            clearChart()
        }
    }

    /**
     * Fills the range timeline with the ranges the result lists as valid; nothing changes while
     * only the placeholder is shown.
     */
    private fun refreshChartTimeline(resultBean: ResultBean) {
        if (dataList.isNotEmpty() && dataList[0] is EntityNoData) return
        timeLineList.clear()
        if (resultBean.meta != null) {
            if (resultBean.meta!!.validRanges.isNotEmpty()) {
                timeLineList.addAll(resultBean.meta!!.validRanges)
            }
        }
        adapterTimeline?.notifyDataSetChanged()
    }

    /**
     * Clears the chart's data sets and drawing; tablets have no chart, so nothing happens there.
     */
    private fun clearChart() {
        if (isPhone) {
            iLineDataSetList.clear()
            requireView().findViewById<LineChart>(R.id.lcChart).clear()
        }
    }

    /**
     * After the first day since launch, offers a rewarded video at most once a day. The time is
     * saved when the dialog is shown, whether or not the user watches; with no saved time, the
     * default of 0 makes the first check pass.
     */
    private fun showRewardedVideoAlert() {
        if (baseFirstLaunch.isMoreThenOneDay(requireContext())) {
            try {
                // Offer the rewarded video at most once a day
                if (System.currentTimeMillis() - BaseSPUtil.getInstance(requireContext()).getLong(
                        "key_last_watch_rewarded_video", 0L) > DateUtils.DAY_IN_MILLIS) {
                    AlertDialog.Builder(requireContext())
                        .setMessage(R.string.ad_alert_message_2)
                        .setPositiveButton(R.string.ad_alert_watch) { _, _ ->
                            AdUtil.showRewardedVideo(requireContext(), object : AdUtil.RewardedVideoAdCallback{
                                override fun onADLoad() {

                                }

                                override fun onReward() {

                                }

                                override fun onError() {

                                }

                                override fun onADClose() {

                                }

                            })
                        }
                        .setNegativeButton(R.string.ad_alert_later) { _, _ ->

                        }
                        .create()
                        .show()
                    BaseSPUtil.getInstance(requireContext()).put(
                        "key_last_watch_rewarded_video",
                        System.currentTimeMillis())
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Reorders stars by drag, deletes them by swipe and draws both gestures. Only
     * AdapterStarList.DataView rows react, so the placeholder row cannot be moved or deleted.
     */
    inner class SortHelper : ItemTouchHelper.Callback() {
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            // Drag up/down, swipe towards start
            return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.LEFT)
        }

        /**
         * Called for each step over a neighbouring row. The adapter is told of the move, the
         * selection follows the star, dataList is swapped to match, and the whole new order goes
         * to the presenter. Example: selection 2 dragged onto row 1 becomes 1.
         */
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            if (viewHolder is AdapterStarList.DataView) {
                recyclerView.adapter?.notifyItemMoved(
                    viewHolder.adapterPosition,
                    target.adapterPosition
                )
                // The selected star keeps its selection when it takes part in the swap.
                if (selectItemPosition == viewHolder.adapterPosition) {
                    selectItemPosition = target.adapterPosition
                } else if (selectItemPosition == target.adapterPosition) {
                    selectItemPosition = viewHolder.adapterPosition
                }
                adapterStarList.curPosition = selectItemPosition
                Collections.swap(
                    dataList,
                    viewHolder.adapterPosition,
                    target.adapterPosition
                )
                mIp?.sort(dataList)
            }
            return true
        }

        /**
         * A row being dragged is drawn at half opacity; clearView restores it.
         */
        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            if (viewHolder is AdapterStarList.DataView) {
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    viewHolder.itemView.alpha = 0.5f
                }
            }
            super.onSelectedChanged(viewHolder, actionState)
        }

        /**
         * Records what was swiped so resultDelete and resultUndo can act on it, then asks the
         * presenter to delete the star.
         */
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            if (viewHolder is AdapterStarList.DataView) {
                mDeletePosition = viewHolder.adapterPosition
                mDeleteStar = dataList[mDeletePosition] as Star
                mViewHolder = viewHolder
                mIp?.delete(mDeleteStar)
            }
        }

        /**
         * Moves only the inner rootView sideways by dX; super is not called, so this replaces the
         * default drawing.
         */
        override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            if (viewHolder is AdapterStarList.DataView) {
                viewHolder.itemView.findViewById<ConstraintLayout>(R.id.rootView)
                    .translationX = dX
            }
        }

        /**
         * Resets the opacity and offset set by onSelectedChanged and onChildDraw when the gesture
         * ends.
         */
        override fun clearView(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ) {
            super.clearView(recyclerView, viewHolder)
            if (viewHolder is AdapterStarList.DataView) {
                viewHolder.itemView.alpha = 1f
                viewHolder.itemView.findViewById<ConstraintLayout>(R.id.rootView)
                    .translationX = 0f
            }
        }
    }

    /**
     * Creates the fragment with the phone or tablet mode stored in its arguments.
     */
    companion object {
        @JvmStatic
        fun newInstance(isPhone: Boolean) =
            FragmentStarList().apply {
                arguments = Bundle().apply {
                    putBoolean(IS_PHONE, isPhone)
                }
            }
    }

}
