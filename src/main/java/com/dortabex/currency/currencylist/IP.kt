/*
 * Acts as the presenter and as the model's result callback, joining the view to an IM built with
 * this instance as its receiver. The view is nullable. After destroy clears it, every later
 * request still runs, but its results are dropped.
 */
package com.dortabex.currency.currencylist

import com.dortabex.currency.entity.Currency
import com.dortabex.currency.entity.Star
import com.dortabex.currency.entity.yahoo.QuoteResponseBean

class IP(private var mIv: IC.IV?) : IC.IP,IC.IMResult {
    /**
     * The model receives this presenter as its result target, so every model outcome comes back
     * through the overrides below.
     */
    private val mIm: IC.IM = IM(this)

    init {
        mIv?.setPresenter(this)
    }

    override fun getCurrencyList() {
        mIm.getCurrencyList()
    }

    override fun getYahoo(searchCode: String) {
        // Only the Yahoo request shows the wait indicator. It is hidden again by resultYahoo,
        // showServerError or showNetworkError, whichever arrives.
        mIv?.showWait(true)
        mIm.getYahoo(searchCode)
    }

    override fun saveStar(star: Star) {
        mIm.saveStar(star)
    }

    override fun doSearch(query: String) {
        mIm.doSearch(query)
    }

    override fun resultRefreshList(currencyList: List<Currency>) {
        mIv?.resultRefreshList(currencyList)
    }

    override fun resultYahoo(yahooData: QuoteResponseBean) {
        mIv?.showWait(false)
        mIv?.resultYahoo(yahooData)
    }

    override fun resultOfSaveStar(star: Star) {
        mIv?.resultOfSaveStar(star)
    }

    override fun resultSearch(currencyList: List<Currency>) {
        mIv?.resultSearch(currencyList)
    }

    /**
     * Hiding the wait indicator here also covers the Yahoo failures, which end in this method
     * rather than in resultYahoo.
     */
    override fun showServerError(errorMessage: String) {
        mIv?.showWait(false)
        mIv?.showServerError(errorMessage)
    }

    override fun showNetworkError() {
        mIv?.showWait(false)
        mIv?.showNetworkError()
    }


    override fun destroy() {
        mIv = null
    }
}
