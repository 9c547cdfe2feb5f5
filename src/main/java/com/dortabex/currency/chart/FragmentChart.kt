/*
 * Shows one currency pair's details and price chart. The isPhone flag picks a phone or a tablet
 * layout, and the same logic is repeated for each layout's differently named views. Requests go
 * through an IC.IP presenter created in initP, whose callbacks fill the star field, draw the quote
 * text through drawStar and setIHaveMoney, and plot chart data through drawChart. A chart load
 * first shows any cached result and then the network result, which also refills the range labels
 * in AdapterTimeline; picking a label maps the range to an interval and reloads. The host is told
 * through OnChartInteractionListener when the star is refreshed or its money changes.
 */
package com.dortabex.currency.chart

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.MPPointF
import com.qq.e.ads.banner2.UnifiedBannerView
import com.dortabex.currency.R
import com.dortabex.currency.ad.AdUtil
import com.dortabex.currency.base.BaseFragment
import com.dortabex.currency.base.formatDouble
import com.dortabex.currency.base.setClicker
import com.dortabex.currency.customview.CustomKeyboard
import com.dortabex.currency.entity.ChartMark
import com.dortabex.currency.entity.Star
import com.dortabex.currency.entity.yahoo.ResultBean
import com.dortabex.currency.network.RealmString
import com.dortabex.currency.realtime.ActivityRealTimeExchange
import com.dortabex.currency.setting.ActivitySetting
import com.dortabex.currency.util.BaseFirstLaunch
import com.dortabex.currency.util.BaseMathUtil
import com.dortabex.currency.util.BaseSPUtil

import java.util.Calendar
import java.util.Locale

/**
 * Argument keys that newInstance writes and onCreate reads back.
 */
private const val IS_PHONE = "isPhone"
private const val KEY = "key"
private const val CODE = "code"
private const val RANGE = "range"
private const val INTERVAL = "interval"

class FragmentChart : BaseFragment(),
        View.OnClickListener, IC.IV,
        AdapterTimeline.OnTimelineClickListener,
        CustomKeyboard.CustomKeyboardResultListener {

    /**
     * Chooses between the phone views and the views with the Tablet suffix in every method that
     * touches the layout.
     */
    private var isPhone: Boolean = false
    private var key: Int = 0
    /**
     * Holds the last star the presenter delivered. drawStar, setIHaveMoney, the chart marker, the
     * swap action and the keyboard result all read it.
     */
    private var star: Star? = null
    /**
     * Set by setPresenter when initP builds the presenter, and released in onDestroy.
     */
    private var mIp: IC.IP? = null
    private var listener: OnChartInteractionListener? = null
    /**
     * Current range and interval of the chart request; getYahooDataOnce changes both together.
     */
    private var range: String = "3mo"
    private var interval: String = "1d"
    /**
     * Kept so that onPause can destroy the banner shown by onResume.
     */
    private var mUnifiedBannerView: UnifiedBannerView? = null
    private var adapterTimeline: AdapterTimeline? = null
    /**
     * The same list instance the timeline adapter displays; refreshChartTimeline refills it in
     * place.
     */
    private val timeLineList = ArrayList<RealmString>()
    /**
     * Points of the chart currently shown, rebuilt by every drawChart. ChartMarkerView looks up
     * highlighted entries here and takes its split point from this list's size.
     */
    private val entryList = ArrayList<Entry>()
    private val iLineDataSetList = ArrayList<ILineDataSet>()
    private val baseFirstLaunch: BaseFirstLaunch = BaseFirstLaunch()
    /**
     * Search code of the pair; while it is blank, initData requests nothing.
     */
    private var code: String = ""

    companion object {
        @JvmStatic
        fun newInstance(isPhone: Boolean, key: Int, code: String?, range: String?, interval: String?): FragmentChart {
            return FragmentChart().apply {
                val b = Bundle()
                b.putBoolean(IS_PHONE, isPhone)
                b.putInt(KEY, key)
                if (!code.isNullOrBlank()) b.putString(CODE, code)
                if (!range.isNullOrBlank()) b.putString(RANGE, range)
                if (!interval.isNullOrBlank()) b.putString(INTERVAL, interval)
                arguments = b
            }
        }
    }

    /**
     * The host must implement this. It is called after a star refresh or a money change, so the
     * host can update its own list.
     */
    interface OnChartInteractionListener {
        fun refreshStarListByChart()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, the field defaults stay in place.
        arguments?.let {
            isPhone = it.getBoolean(IS_PHONE)
            key = it.getInt(KEY)
            code = it.getString(CODE, "")
            range = it.getString(RANGE, "3mo")
            interval = it.getString(INTERVAL, "1d")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException.
        if (context is OnChartInteractionListener)
            listener = context
        else
            throw RuntimeException(context.toString() + " must implement OnChartInteractionListener")
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onResume() {
        super.onResume()
        // A banner is requested on every resume, but only when isMoreThenOneDay reports true. The
        // phone and tablet branches differ only in the container id. Any exception during setup is
        // swallowed, so the screen still shows without an ad.
        if (baseFirstLaunch.isMoreThenOneDay(requireContext())) {
            try {
                if (isPhone) {
                    if (activity != null) {
                        if (requireView().findViewById<View>(R.id.adBannerPhone) != null) {
                            requireView().findViewById<RelativeLayout>(R.id.adBannerPhone).visibility = View.VISIBLE
                            // Old banner views are removed before a new request, so repeated
                            // resumes do not stack banners.
                            requireView().findViewById<RelativeLayout>(R.id.adBannerPhone).removeAllViews()
                            AdUtil.showBanner(activity!!, object : AdUtil.BannerAdCallback {
                                override fun onADReceive(unifiedBannerView: UnifiedBannerView?) {
                                    if (unifiedBannerView != null) {
                                        val parent = unifiedBannerView.parent
                                        // Android allows a view only one parent, so the received
                                        // banner is detached from any earlier container before it
                                        // is added here.
                                        if (parent != null && parent is ViewGroup) {
                                            parent.removeAllViews()
                                        }
                                        requireView().findViewById<RelativeLayout>(R.id.adBannerPhone).addView(unifiedBannerView)
                                        mUnifiedBannerView = unifiedBannerView
                                    }
                                }

                                // Closing the ad, or leaving the app through it, empties the
                                // container.
                                override fun onADClosed() {
                                    requireView().findViewById<RelativeLayout>(R.id.adBannerPhone).removeAllViews()
                                }

                                override fun onADLeftApplication(unifiedBannerView: UnifiedBannerView?) {
                                    requireView().findViewById<RelativeLayout>(R.id.adBannerPhone).removeAllViews()
                                }

                                override fun onADClicked() {

                                }

                                override fun onNoAD(msg: String?) {

                                }
                            })
                        }
                    }
                } else {
                    if (activity != null) {
                        if (requireView().findViewById<View>(R.id.adBannerTablet) != null) {
                            requireView().findViewById<RelativeLayout>(R.id.adBannerTablet).visibility = View.VISIBLE
                            requireView().findViewById<RelativeLayout>(R.id.adBannerTablet).removeAllViews()
                            AdUtil.showBanner(activity!!, object : AdUtil.BannerAdCallback {
                                override fun onADReceive(unifiedBannerView: UnifiedBannerView?) {
                                    if (unifiedBannerView != null) {
                                        val parent = unifiedBannerView.parent
                                        if (parent != null && parent is ViewGroup) {
                                            parent.removeAllViews()
                                        }
                                        requireView().findViewById<RelativeLayout>(R.id.adBannerTablet).addView(unifiedBannerView)
                                        mUnifiedBannerView = unifiedBannerView
                                    }
                                }

                                override fun onADClosed() {
                                    requireView().findViewById<RelativeLayout>(R.id.adBannerTablet).removeAllViews()
                                }

                                override fun onADLeftApplication(unifiedBannerView: UnifiedBannerView?) {
                                    requireView().findViewById<RelativeLayout>(R.id.adBannerTablet).removeAllViews()
                                }

                                override fun onADClicked() {

                                }

                                override fun onNoAD(msg: String?) {

                                }
                            })
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Destroyed before the fragment pauses; the next onResume requests a new banner.
     */
    override fun onPause() {
        AdUtil.destroyBanner(mUnifiedBannerView)
        super.onPause()
    }

    override fun onDestroy() {
        // Detaches the presenter from this view, so model callbacks that arrive later reach
        // nothing.
        mIp?.destroy()
        mIp = null
        super.onDestroy()
    }

    override fun getLayout(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_chart_detail, container, false)
    }

    override fun initP() {
        // The presenter's constructor calls setPresenter on this view, so creating it is enough to
        // set mIp.
        IP(this)
    }

    override fun initData() {
        // Loads the star and the chart only when a code was supplied.
        if (!code.isBlank())
            loadStarData(key, code)
    }

    override fun initView() {
        requireView().findViewById<ImageButton>(R.id.setting)?.setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.ivRealTimeExchange)?.setOnClickListener(this)
        // Starting curRange at the requested range highlights that label as soon as the timeline
        // is filled.
        adapterTimeline = AdapterTimeline(timeLineList, this).apply {
            curRange = range
        }
        if (isPhone) {
            this.setClicker(
                    requireView().findViewById<View>(R.id.ivChange),
                    requireView().findViewById<View>(R.id.progressBarPhone))
            requireView().findViewById<RecyclerView>(R.id.rvTimeLine).adapter = adapterTimeline
            requireView().findViewById<RecyclerView>(R.id.rvTimeLine).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        } else {
            this.setClicker(
                    requireView().findViewById<View>(R.id.ivChangeTablet),
                    requireView().findViewById<View>(R.id.progressBarTablet))
            requireView().findViewById<RecyclerView>(R.id.rvTimeLineTablet).adapter = adapterTimeline
            requireView().findViewById<RecyclerView>(R.id.rvTimeLineTablet).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
        // Chart styling runs once here; drawChart later replaces only the data and the marker.
        initChart()
    }

    override fun onClick(v: View?) {
        // The keyboard overlay, the amount label and the swap button each exist in a phone and a
        // tablet version, so both ids map to the same action.
        when (v?.id) {
            R.id.setting -> startActivity(Intent(activity, ActivitySetting::class.java))
            R.id.ivRealTimeExchange -> startActivity(Intent(activity, ActivityRealTimeExchange::class.java))
            R.id.rlKeyboardRoot,
            R.id.rlKeyboardRootTablet -> showKeyboard(false)
            R.id.tvIHaveMoney,
            R.id.tvIHaveMoneyTablet -> showKeyboard(true)
            R.id.ivChange,
            R.id.ivChangeTablet -> mIp?.exchange(this.star)
        }
    }

    /**
     * Cached star from the database; it is shown without notifying the host.
     */
    override fun resultStar(star: Star?) {
        this.star = star
        drawStar()
    }

    /**
     * Cached chart, drawn before the network result arrives; the progress bar is left as it is.
     */
    override fun resultChartLocal(resultBean: ResultBean) {
        this.drawChart(resultBean)
    }

    /**
     * Network chart result: hides the progress bar that onTimelineClick shows, then redraws.
     */
    override fun resultRefreshChart(resultBean: ResultBean) {
        if (isPhone) {
            requireView().findViewById<RelativeLayout>(R.id.progressBarPhone).visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.progressBarTablet).visibility = View.GONE
        }
        this.drawChart(resultBean)
    }

    /**
     * Only the code changes here. The swap cleared the star's quote, so drawStar and setIHaveMoney
     * skip it until resultStarYahoo delivers the refreshed star. Meanwhile the chart reloads under
     * the new code with the current range and interval.
     */
    override fun resultExchange(star: Star?) {
        if (star == null) {
            return
        }
        code = star.searchCode
        mIp?.getStarYahoo(code)
        mIp?.getChartLocal(code, range, interval)
    }

    /**
     * Refreshed quote: redraws the details and tells the host its star list may have changed.
     */
    override fun resultStarYahoo(star: Star?) {
        this.star = star
        drawStar()
        listener?.refreshStarListByChart()
    }

    /**
     * Only the amount section is redrawn. The conversion line built by drawStar uses the stored
     * base amount, not the held money.
     */
    override fun resultModifyMoney(star: Star?) {
        this.star = star
        setIHaveMoney()
        listener?.refreshStarListByChart()
    }

    /**
     * These presenter signals produce no visible change on this screen.
     */
    override fun showWait(show: Boolean) {

    }

    override fun showNetworkError() {

    }

    override fun requestServer() {

    }

    override fun showServerError(errorMessage: String) {

    }

    override fun setPresenter(presenter: IC.IP) {
        this.mIp = presenter
    }

    /**
     * Touch, drag and double-tap zoom are allowed, but axis scaling and pinch zoom are off. Only
     * the left axis is drawn, with no description or legend.
     */
    private fun initChart() {
        if (isPhone) {
            requireView().findViewById<LineChart>(R.id.lcChart).apply {
                setNoDataText(getString(R.string.chart_no_data_msg))
                setNoDataTextColor(ResourcesCompat.getColor(this@FragmentChart.resources, R.color.colorFontDark, null))
                setTouchEnabled(true)
                setDragEnabled(true)
                setScaleXEnabled(false)
                setScaleYEnabled(false)
                setAutoScaleMinMaxEnabled(false)
                setPinchZoom(false)
                setDoubleTapToZoomEnabled(true)
                description.isEnabled = false
                legend.isEnabled = false
                xAxis.isEnabled = false
                axisLeft.isEnabled = true
                axisRight.isEnabled = false
            }
        } else {
            requireView().findViewById<LineChart>(R.id.lcChartTablet).apply {
                setNoDataText(getString(R.string.chart_no_data_msg))
                setNoDataTextColor(ResourcesCompat.getColor(this@FragmentChart.resources, R.color.colorFontDark, null))
                setTouchEnabled(true)
                setDragEnabled(true)
                setScaleXEnabled(false)
                setScaleYEnabled(false)
                setAutoScaleMinMaxEnabled(false)
                setPinchZoom(false)
                setDoubleTapToZoomEnabled(true)
                description.isEnabled = false
                legend.isEnabled = false
                xAxis.isEnabled = false
                axisLeft.isEnabled = true
                axisRight.isEnabled = false
            }
        }
    }

    /**
     * Stores key and code, then requests the cached star and the chart for the current range and
     * interval. Each request answers through its own callback.
     */
    fun loadStarData(key: Int, code: String) {
        this.key = key
        this.code = code
        mIp?.getStarLocal(key, code)
        mIp?.getChartLocal(code, range, interval)
    }

    /**
     * Keeps the range and picks a matching interval; for example, "6mo" selects "1wk". A range not
     * in the list leaves the previous interval unchanged, and the chart is then requested with
     * that pair.
     */
    private fun getYahooDataOnce(range: String) {
        this.range = range
        when (range) {
            "1d" -> this.interval = "30m"
            "5d" -> this.interval = "90m"
            "1mo" -> this.interval = "1d"
            "3mo" -> this.interval = "1d"
            "6mo" -> this.interval = "1wk"
            "1y" -> this.interval = "1mo"
            "2y" -> this.interval = "3mo"
            "5y" -> this.interval = "3mo"
            "10y" -> this.interval = "3mo"
            "ytd" -> this.interval = "3mo"
            "max" -> this.interval = "3mo"
        }
        mIp?.getChartLocal(code, range, interval)
    }

    /**
     * Draws the pair's flags, names, held amount and a conversion line. It returns early if there
     * is no context or no star, if the Realm object is no longer valid, or if no quote is
     * attached.
     */
    private fun drawStar() {
        if (context == null) return
        if (star == null) return
        if (!star!!.isValid) return
        if (star!!.starQuoteBean == null) return
        //draw
        if (isPhone) {
            // Flag drawables are looked up by the name stored in the star; getIdentifier gives 0
            // for a name it cannot find.
            requireView().findViewById<ImageView>(R.id.ivFlagFromOne).setImageResource(resources.getIdentifier(star!!.currencyFromFlag, "drawable", requireContext().packageName))
            requireView().findViewById<ImageView>(R.id.ivFlagToOne).setImageResource(resources.getIdentifier(star!!.currencyToFlag, "drawable", requireContext().packageName))
            requireView().findViewById<TextView>(R.id.tvCurrencyFromOne).text = star!!.currencyFromName
            requireView().findViewById<TextView>(R.id.tvCurrencyToOne).text = star!!.currencyToName
            requireView().findViewById<CustomKeyboard>(R.id.cvKeyboard).setCustomKeyboardResultListener(this)
            requireView().findViewById<TextView>(R.id.tvIHaveMoney).apply {
                this.paint.isUnderlineText = true
            }
            this.setClicker(
                    requireView().findViewById<View>(R.id.rlKeyboardRoot),
                    requireView().findViewById<View>(R.id.tvIHaveMoney))
            setIHaveMoney()
            // The conversion line is the stored base amount times the market price, with 100.0
            // used when no base amount is saved. For example, 100.0 at price 1.25 gives 125.0
            // before formatDouble.
            val baseMoney = BaseSPUtil.getInstance(context).getFloat("key_default_base_money", 100.0F)
            val exchange = formatDouble(BaseMathUtil.mul(baseMoney.toDouble(), star!!.starQuoteBean!!.regularMarketPrice))
            val changePercent = formatDouble(star!!.starQuoteBean!!.regularMarketChangePercent)
            // The format string receives the base amount, the from name, the to name, the
            // converted value and the percent text, in that order.
            val sb1 = String.format(getString(R.string.detail_converter_msg), baseMoney.toString(), star!!.currencyFromName, star!!.currencyToName, exchange, changePercent + "%")
            val sp1 = SpannableStringBuilder(sb1)
            val fcs1: ForegroundColorSpan?
            if (changePercent.toDouble() > 0) {
                fcs1 = ForegroundColorSpan(ResourcesCompat.getColor(
                        resources, R.color.colorUp, null))
            } else if (changePercent.toDouble() < 0) {
                fcs1 = ForegroundColorSpan(ResourcesCompat.getColor(
                        resources, R.color.colorDown, null))
            } else {
                fcs1 = ForegroundColorSpan(ResourcesCompat.getColor(
                        resources, R.color.colorFontLight, null))
            }
            if (changePercent.toDouble() > 0) {
                sp1.append(getString(R.string.arrow_up))
            } else if (changePercent.toDouble() < 0) {
                sp1.append(getString(R.string.arrow_down))
            }
            // The span runs from the last occurrence of the percent text to the end, so it covers
            // the number, the percent sign and any appended arrow.
            sp1.setSpan(fcs1,
                    sp1.lastIndexOf(changePercent),
                    sp1.length,
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
            requireView().findViewById<TextView>(R.id.tvBaseConverter).text = sp1
        } else {
            requireView().findViewById<ImageView>(R.id.ivFlagFromTablet).setImageResource(resources.getIdentifier(star!!.currencyFromFlag, "drawable", requireContext().packageName))
            requireView().findViewById<ImageView>(R.id.ivFlagToTablet).setImageResource(resources.getIdentifier(star!!.currencyToFlag, "drawable", requireContext().packageName))
            requireView().findViewById<TextView>(R.id.tvCurrencyFromTablet).text = star!!.currencyFromName
            requireView().findViewById<TextView>(R.id.tvCurrencyToTablet).text = star!!.currencyToName
            requireView().findViewById<CustomKeyboard>(R.id.cvKeyboardTablet).setCustomKeyboardResultListener(this)
            requireView().findViewById<TextView>(R.id.tvIHaveMoneyTablet).apply {
                this.paint.isUnderlineText = true
            }
            this.setClicker(
                    requireView().findViewById<View>(R.id.rlKeyboardRootTablet),
                    requireView().findViewById<View>(R.id.tvIHaveMoneyTablet))
            setIHaveMoney()
            val baseMoney = BaseSPUtil.getInstance(context).getFloat("key_default_base_money", 100.0F)
            val exchange = formatDouble(BaseMathUtil.mul(baseMoney.toDouble(), star!!.starQuoteBean!!.regularMarketPrice))
            val changePercent = formatDouble(star!!.starQuoteBean!!.regularMarketChangePercent)
            val sb1 = String.format(getString(R.string.detail_converter_msg),
                    baseMoney.toString(),
                    star!!.currencyFromName,
                    star!!.currencyToName,
                    exchange,
                    changePercent + "%")
            val sp1 = SpannableStringBuilder(sb1)
            val fcs1: ForegroundColorSpan?
            if (changePercent.toDouble() > 0) {
                fcs1 = ForegroundColorSpan(ResourcesCompat.getColor(
                        resources, R.color.colorUp, null))
            } else if (changePercent.toDouble() < 0) {
                fcs1 = ForegroundColorSpan(ResourcesCompat.getColor(
                        resources, R.color.colorDown, null))
            } else {
                fcs1 = ForegroundColorSpan(ResourcesCompat.getColor(
                        resources, R.color.colorFontLight, null))
            }
            if (changePercent.toDouble() > 0) {
                sp1.append(getString(R.string.arrow_up))
            } else if (changePercent.toDouble() < 0) {
                sp1.append(getString(R.string.arrow_down))
            }
            sp1.setSpan(fcs1,
                    sp1.lastIndexOf(changePercent),
                    sp1.length,
                    SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
            requireView().findViewById<TextView>(R.id.tvBaseConverterTablet).text = sp1
        }
    }

    /**
     * Fills in the held amount, the gain or loss from the latest change, and the converted value.
     * It needs a context, a star and a quote; if any is missing, the views are left as they are.
     */
    private fun setIHaveMoney() {
        if (context == null) return
        if (star == null) return
        if (star!!.starQuoteBean == null) return
        //draw
        if (isPhone) {
            requireView().findViewById<TextView>(R.id.tvIHaveMoney).text = star!!.money.toString()
            // Gain is money times the market change. For example, 200.0 held with a change of
            // -0.01 gives -2.0, shown in colorDown with the down arrow.
            val changeResult = formatDouble(BaseMathUtil.mul(star!!.money, star!!.starQuoteBean!!.regularMarketChange))
            if (changeResult.toDouble() > 0) {
                requireView().findViewById<TextView>(R.id.tvEarnMoney).setTextColor(ResourcesCompat.getColor(resources,
                        R.color.colorUp, null))
                requireView().findViewById<TextView>(R.id.tvEarnMoney).text = changeResult + getString(R.string.arrow_up)
            } else if (changeResult.toDouble() < 0) {
                requireView().findViewById<TextView>(R.id.tvEarnMoney).setTextColor(ResourcesCompat.getColor(resources,
                        R.color.colorDown, null))
                requireView().findViewById<TextView>(R.id.tvEarnMoney).text = changeResult + getString(R.string.arrow_down)
            } else {
                requireView().findViewById<TextView>(R.id.tvEarnMoney).setTextColor(ResourcesCompat.getColor(resources,
                        R.color.colorFontLight, null))
                requireView().findViewById<TextView>(R.id.tvEarnMoney).text = changeResult
            }
            // Converted value is money times the market price.
            requireView().findViewById<TextView>(R.id.tvICanChangeMoney).text = formatDouble(BaseMathUtil.mul(star!!.money, star!!.starQuoteBean!!.regularMarketPrice))
        } else {
            requireView().findViewById<TextView>(R.id.tvIHaveMoneyTablet).text = star!!.money.toString()
            val changeResult = formatDouble(BaseMathUtil.mul(star!!.money, star!!.starQuoteBean!!.regularMarketChange))
            if (changeResult.toDouble() > 0) {
                requireView().findViewById<TextView>(R.id.tvEarnMoneyTablet).setTextColor(ResourcesCompat.getColor(resources,
                        R.color.colorUp, null))
                requireView().findViewById<TextView>(R.id.tvEarnMoneyTablet).text = changeResult + getString(R.string.arrow_up)
            } else if (changeResult.toDouble() < 0) {
                requireView().findViewById<TextView>(R.id.tvEarnMoneyTablet).setTextColor(ResourcesCompat.getColor(resources,
                        R.color.colorDown, null))
                requireView().findViewById<TextView>(R.id.tvEarnMoneyTablet).text = changeResult + getString(R.string.arrow_down)
            } else {
                requireView().findViewById<TextView>(R.id.tvEarnMoneyTablet).setTextColor(ResourcesCompat.getColor(resources,
                        R.color.colorFontLight, null))
                requireView().findViewById<TextView>(R.id.tvEarnMoneyTablet).text = changeResult
            }
            requireView().findViewById<TextView>(R.id.tvICanChangeMoneyTablet).text = formatDouble(BaseMathUtil.mul(star!!.money, star!!.starQuoteBean!!.regularMarketPrice))
        }
    }

    /**
     * Rebuilds the chart from a result. The range labels are refreshed first, even when there is
     * nothing to plot. A missing indicator, an empty quote list or an empty close list clears the
     * chart instead.
     */
    private fun drawChart(resultBean: ResultBean) {
        //draw
        try {
            refreshChartTimeline(resultBean)
            entryList.clear()
            if (resultBean.indicators == null) {
                clearChart()
                return
            }
            if (resultBean.indicators!!.quote.isEmpty()) {
                clearChart()
                return
            }
            // Only the first quote series is plotted.
            val close = resultBean.indicators!!.quote[0]!!.close
            if (close.isEmpty()) {
                clearChart()
                return
            }
            if (resultBean.indicators != null)
                if (resultBean.indicators!!.quote.size > 0) {
                    val closeList = resultBean.indicators!!.quote[0]!!.close
                    for (i in closeList.indices) {
                        val exchange = closeList[i]!!
                        // A close without a matching timestamp gets 0 as its time, so the point
                        // still plots.
                        val time = if (i < resultBean.timestamp.size) resultBean.timestamp[i]!!.longValue else 0L
                        // Each point's x is its index and its y is the formatted close. Its
                        // ChartMark keeps the value and timestamp for the marker.
                        entryList.add(Entry(i.toFloat(),
                                formatDouble(exchange.doubleValue).toFloat(),
                                ChartMark(formatDouble(exchange.doubleValue).toDouble(), time)))
                    }
                }
            // Smooth line with circles and a gradient fill but no value labels; highlight lines
            // stay on for the marker.
            val set1 = LineDataSet(entryList, null)
            set1.mode = LineDataSet.Mode.CUBIC_BEZIER
            set1.setDrawCircles(true)
            set1.setDrawValues(false)
            set1.setDrawFilled(true)
            set1.fillDrawable = ResourcesCompat.getDrawable(resources, R.drawable.bg_chart_gradient, null)
            set1.fillAlpha = 150
            set1.color = ResourcesCompat.getColor(resources, R.color.colorChartLine, null)
            set1.setCircleColor(ResourcesCompat.getColor(resources, R.color.colorChartLine, null))
            set1.setDrawHighlightIndicators(true)
            // The shared list is cleared so the chart holds exactly one data set.
            iLineDataSetList.clear()
            iLineDataSetList.add(set1)
            val data = LineData(iLineDataSetList)
            if (isPhone) {
                requireView().findViewById<LineChart>(R.id.lcChart).apply {
                    setData(data)
                    notifyDataSetChanged()
                    invalidate()
                    // A new marker is created after each data change because a marker fixes its
                    // split point from entryList's size when it is built.
                    marker = ChartMarkerView(requireContext(), R.layout.view_for_chart_marker_view)
                }
            } else {
                requireView().findViewById<LineChart>(R.id.lcChartTablet).apply {
                    setData(data)
                    notifyDataSetChanged()
                    invalidate()
                    marker = ChartMarkerView(requireContext(), R.layout.view_for_chart_marker_view)
                }
            }
        } catch (e: Exception) {
            clearChart()
        }

    }

    private fun clearChart() {
        if (isPhone) {
            requireView().findViewById<LineChart>(R.id.lcChart).clear()
        } else {
            requireView().findViewById<LineChart>(R.id.lcChartTablet).clear()
        }
    }

    /**
     * Resets the highlighted label to the current range, then replaces the labels with the
     * result's valid ranges. Without meta or ranges, the list stays empty.
     */
    private fun refreshChartTimeline(resultBean: ResultBean) {
        adapterTimeline?.curRange = range
        timeLineList.clear()
        if (resultBean.meta != null) {
            if (!resultBean.meta!!.validRanges.isEmpty()) {
                timeLineList.addAll(resultBean.meta!!.validRanges)
            }
        }
        adapterTimeline?.notifyDataSetChanged()
    }

    /**
     * Shows the progress bar, which only a network chart result hides again, then reloads for the
     * picked range.
     */
    override fun onTimelineClick(time: String) {
        if (isPhone) {
            requireView().findViewById<RelativeLayout>(R.id.progressBarPhone).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.progressBarTablet).visibility = View.VISIBLE
        }
        getYahooDataOnce(time)
    }

    /**
     * Showing the keyboard highlights the amount label and clears earlier input; hiding it
     * restores the light color.
     */
    private fun showKeyboard(show: Boolean) {
        if (isPhone) {
            if (show) {
                //改变标题颜色
                requireView().findViewById<TextView>(R.id.tvIHaveMoney).setTextColor(
                        ResourcesCompat.getColor(
                                resources, R.color.colorAccent, null))
                //清空数据
                requireView().findViewById<CustomKeyboard>(R.id.cvKeyboard).clearData()
                //显示键盘
                requireView().findViewById<RelativeLayout>(R.id.rlKeyboardRoot).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tvIHaveMoney).setTextColor(
                        ResourcesCompat.getColor(
                                resources, R.color.colorFontLight, null))
                requireView().findViewById<RelativeLayout>(R.id.rlKeyboardRoot).visibility = View.GONE
            }
        } else {
            if (show) {
                requireView().findViewById<TextView>(R.id.tvIHaveMoneyTablet).setTextColor(
                        ResourcesCompat.getColor(
                                resources, R.color.colorAccent, null))
                requireView().findViewById<CustomKeyboard>(R.id.cvKeyboardTablet).clearData()
                requireView().findViewById<RelativeLayout>(R.id.rlKeyboardRootTablet).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tvIHaveMoneyTablet).setTextColor(
                        ResourcesCompat.getColor(
                                resources, R.color.colorFontLight, null))
                requireView().findViewById<RelativeLayout>(R.id.rlKeyboardRootTablet).visibility = View.GONE
            }
        }
    }

    /**
     * Empty input falls back to 100.0. The value is saved on the current star and answered by
     * resultModifyMoney.
     */
    override fun keyboardResult(value: String) {
        val finalResult = if (value.isEmpty()) "100.0" else value
        mIp?.modifyMoney(finalResult.toDouble(), star)
    }

    /**
     * Marker shown over a highlighted point. It writes the point's value and date and shows the
     * gain or loss of the held money against that point. From the middle of the data onward, it is
     * placed to the left of the point.
     */
    inner class ChartMarkerView : MarkerView {
        private var index: Int = 0
        private val exchange: TextView = findViewById<TextView>(R.id.exchange)
        private val timeline: TextView = findViewById<TextView>(R.id.timeline)

        /**
         * The index where the marker flips sides: half the entry count, rounded up. For example, 7
         * entries give 4 and 6 entries give 3. The value is fixed at construction.
         */
        private val middlePosition: Int = if (entryList.size % 2 == 0) entryList.size / 2 else (entryList.size + 1) / 2

        constructor(context: Context, layoutResource: Int) : super(context, layoutResource)

        override fun refreshContent(e: Entry?, highlight: Highlight?) {
            super.refreshContent(e, highlight)
            if (e == null) return
            if (entryList.isEmpty()) return
            // indexOf gives -1 for an entry not in the list, which keeps the marker on the right.
            index = entryList.indexOf(e)
            val data = e.data as ChartMark
            exchange.text = data.exchange.toString()
            val calendar = Calendar.getInstance(Locale.getDefault())
            // Timestamps are in seconds and are scaled by 1000 to milliseconds.
            calendar.timeInMillis = BaseMathUtil.mul(data.timestamp.toDouble(), 1000.0).toLong()
            // Hours and minutes below 10 get a leading zero, so 9:05 becomes "09" and "05". The
            // month is shifted by one because Calendar months start at 0.
            val hour = if (calendar.get(Calendar.HOUR_OF_DAY) < 10) {
                "0${calendar.get(Calendar.HOUR_OF_DAY)}"
            } else {
                "${calendar.get(Calendar.HOUR_OF_DAY)}"
            }
            val minute = if (calendar.get(Calendar.MINUTE) < 10) {
                "0${calendar.get(Calendar.MINUTE)}"
            } else {
                "${calendar.get(Calendar.MINUTE)}"
            }
            timeline.text = String.format(getString(R.string.format_marker_view),
                    "${calendar.get(Calendar.YEAR)}",
                    "${calendar.get(Calendar.MONTH) + 1}",
                    "${calendar.get(Calendar.DAY_OF_MONTH)}",
                    hour,
                    minute)
            // Gain is the current price minus the point's value, times money. For example, price
            // 1.20, point 1.15 and 100.0 held give 5.0, shown in colorUp. This overwrites the
            // figure setIHaveMoney wrote.
            if (star != null && star?.starQuoteBean != null) {
                val changeResult = this@FragmentChart.formatDouble(BaseMathUtil.mul(BaseMathUtil.sub(star!!.starQuoteBean!!.regularMarketPrice, data.exchange), star!!.money))
                if (isPhone) {
                    if (changeResult.toDouble() > 0) {
                        requireView().findViewById<TextView>(R.id.tvEarnMoney).setTextColor(ContextCompat.getColor(context,
                                R.color.colorUp))
                        requireView().findViewById<TextView>(R.id.tvEarnMoney).text = changeResult + getString(R.string.arrow_up)
                    } else if (changeResult.toDouble() < 0) {
                        requireView().findViewById<TextView>(R.id.tvEarnMoney).setTextColor(ContextCompat.getColor(context,
                                R.color.colorDown))
                        requireView().findViewById<TextView>(R.id.tvEarnMoney).text = changeResult + getString(R.string.arrow_down)
                    } else {
                        requireView().findViewById<TextView>(R.id.tvEarnMoney).setTextColor(ContextCompat.getColor(context,
                                R.color.colorFontLight))
                        requireView().findViewById<TextView>(R.id.tvEarnMoney).text = changeResult
                    }
                } else {
                    if (changeResult.toDouble() > 0) {
                        requireView().findViewById<TextView>(R.id.tvEarnMoneyTablet).setTextColor(ContextCompat.getColor(context,
                                R.color.colorUp))
                        requireView().findViewById<TextView>(R.id.tvEarnMoneyTablet).text = changeResult + getString(R.string.arrow_up)
                    } else if (changeResult.toDouble() < 0) {
                        requireView().findViewById<TextView>(R.id.tvEarnMoneyTablet).setTextColor(ContextCompat.getColor(context,
                                R.color.colorDown))
                        requireView().findViewById<TextView>(R.id.tvEarnMoneyTablet).text = changeResult + getString(R.string.arrow_down)
                    } else {
                        requireView().findViewById<TextView>(R.id.tvEarnMoneyTablet).setTextColor(ContextCompat.getColor(context,
                                R.color.colorFontLight))
                        requireView().findViewById<TextView>(R.id.tvEarnMoneyTablet).text = changeResult
                    }
                }
            }
        }

        /**
         * Both offsets raise the marker by its height above the point. From middlePosition onward,
         * it is also shifted left by its width so that it sits to the left of the point.
         */
        override fun getOffset(): MPPointF {
            return if (index >= middlePosition) {
                MPPointF(-width.toFloat(), -height.toFloat())
            } else {
                MPPointF(0F, -height.toFloat())
            }
        }
    }
}
