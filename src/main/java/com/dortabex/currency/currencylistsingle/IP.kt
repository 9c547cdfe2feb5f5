/*
 * Presenter that passes view requests to IM and relays IMResult callbacks back to the view. It
 * creates IM with itself as the result target and registers itself with the view on construction.
 * The wait indicator is shown only around getYahoo. After destroy, results are dropped, while
 * requests still reach the model.
 */
package com.dortabex.currency.currencylistsingle

import com.dortabex.currency.entity.Currency
import com.dortabex.currency.entity.RealTimeStar

class IP (private var mIv: IC.IV?): IC.IP, IC.IMResult {

    /**
     * Created once in init and never replaced.
     */
    private var mIm: IC.IM

    init {
        mIm = IM(this)
        mIv?.setPresenter(this)
    }

    override fun showServerError(errorMessage: String) {
        mIv?.showWait(false)
        mIv?.showServerError(errorMessage)
    }

    override fun showNetworkError() {
        mIv?.showWait(false)
        mIv?.showNetworkError()
    }

    override fun getCurrencyList() = mIm.getCurrencyList()

    override fun saveCurrency(currency: Currency) {
        mIm.saveCurrency(currency)
    }

    override fun getYahoo(realTimeStar: RealTimeStar) {
        // Hidden again on resultGetYahoo, on either error callback, or on destroy.
        mIv?.showWait(true)
        mIm.getYahoo(realTimeStar)
    }

    override fun doSearch(query: String) = mIm.doSearch(query)

    override fun resultCurrencyList(currencyList: List<Currency>) {
        mIv?.resultCurrencyList(currencyList)
    }

    override fun resultSaveCurrency(realTimeStar: RealTimeStar) {
        mIv?.resultSaveCurrency(realTimeStar)
    }

    override fun resultGetYahoo() {
        mIv?.showWait(false)
        mIv?.resultGetYahoo()
    }

    override fun resultSearch(currencyList: List<Currency>) {
        mIv?.resultSearch(currencyList)
    }

    override fun destroy() {
        // Hidden before the view reference is dropped, since nothing can reach the view
        // afterwards.
        mIv?.showWait(false)
        mIv = null
    }

}
