/*
 * Forwards view requests to an IM it creates, and relays IM's results to the view held in mIv. The
 * two network requests turn the view's wait indicator on, and their results or either error
 * callback turn it off. Once destroy() clears mIv, results that arrive later are dropped.
 */
package com.dortabex.currency.starlist

import android.content.Context
import com.dortabex.currency.entity.Star
import com.dortabex.currency.entity.yahoo.ResultBean

class IP(private var mIv: IC.IV?):IC.IP,IC.IMResult {

    /**
     * The model gets this presenter as its IMResult, so its results land in the result methods
     * below.
     */
    private val mIm: IC.IM = IM(this)

    init {
        mIv?.setPresenter(this)
    }

    override fun getStarListLocal(context: Context?) {
        // A null context ends the request with no callback at all.
        if (context==null)
            return
        mIm.getStarListLocal(context)
    }

    override fun refreshStarListLocal(context: Context?) {
        if (context==null)
            return
        mIm.refreshStarListLocal(context)
    }

    override fun getChartLocal(searchCode: String, range: String, interval: String) {
        mIm.getChartLocal(searchCode,range,interval)
    }

    override fun getYahooQuote() {
        mIv?.showWait(true)
        mIm.getYahooQuote()
    }

    override fun getChartYahoo(searchCode: String, range: String, interval: String) {
        mIv?.showWait(true)
        mIm.getChartYahoo(searchCode,range,interval)
    }

    override fun sort(dataList: ArrayList<Any>) {
        mIm.sort(dataList)
    }

    override fun delete(star: Star) {
        mIm.delete(star)
    }

    override fun undoDelete(star: Star) {
        mIm.undoDelete(star)
    }

    override fun destroy() {
        mIv = null
    }

    override fun resultStarList(starList: List<Star>) {
        mIv?.resultStarList(starList)
    }

    override fun resultRefreshStarList(starList: List<Star>) {
        mIv?.resultRefreshStarList(starList)
    }

    override fun resultChartLocal(resultBean: ResultBean?, searchCode: String, range: String, interval: String) {
        if (resultBean!=null){
            mIv?.resultChartLocal(resultBean)
        }
        // A cached chart is shown first when one exists, and a network fetch follows either way,
        // so the view may receive two charts.
        getChartYahoo(searchCode,range,interval)
    }

    override fun resultYahooQuote(starList: List<Star>) {
        mIv?.showWait(false)
        mIv?.resultYahooQuote(starList)
    }

    override fun resultRefreshChart(resultBean: ResultBean) {
        mIv?.showWait(false)
        mIv?.resultRefreshChart(resultBean)
    }

    override fun resultSort() {
        mIv?.resultSort()
    }

    override fun resultDelete() {
        mIv?.resultDelete()
    }

    override fun resultUndo() {
        mIv?.resultUndo()
    }

    override fun showServerError(errorMessage: String) {
        mIv?.showWait(false)
        mIv?.showServerError(errorMessage)
    }

    override fun showNetworkError() {
        mIv?.showWait(false)
        mIv?.showNetworkError()
    }

}
