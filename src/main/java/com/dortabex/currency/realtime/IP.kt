/*
 * Presenter for the real-time screen. Each request from the view is passed straight to an IM,
 * which is built with this object as its result sink, and each IM result is passed back to the
 * view.
 */
package com.dortabex.currency.realtime

import com.dortabex.currency.entity.RealTimeListData

class IP(iv: IC.IV?) : IC.IP, IC.IMResult {

    /**
     * This is nullable so that destroy can drop the view. Every callback uses a safe call, so
     * results that arrive after destroy are ignored.
     */
    private var mIv: IC.IV? = iv
    private val mIm: IC.IM = IM(this)

    override fun refreshData() {
        mIm.refreshData()
    }

    override fun getDataByCode(code: String?) {
        mIm.getDataByCode(code)
    }

    override fun deleteRealTimeStar(position: Int, code: String) {
        mIm.deleteRealTimeStar(position, code)
    }

    override fun sort(data: ArrayList<Any>) {
        mIm.sort(data)
    }

    /**
     * A finished refresh is passed on, so the view reloads the rates just fetched.
     */
    override fun resultRefreshData() {
        mIv?.resultRefreshData()
    }

    override fun resultDataByCode(data: ArrayList<RealTimeListData>) {
        mIv?.resultDataByCode(data)
    }

    override fun resultDelete(position: Int) {
        mIv?.resultDelete(position)
    }

    override fun resultSort() {
        mIv?.resultSort()
    }

    override fun showServerError(errorMessage: String) {
        mIv?.showServerError(errorMessage)
    }

    override fun showNetworkError() {
        mIv?.showNetworkError()
    }

    override fun destroy() {
        mIv = null
    }

    /**
     * This runs after mIv and mIm are set, so the view receives a presenter that is ready to use.
     */
    init {
        mIv!!.setPresenter(this)
    }

}
