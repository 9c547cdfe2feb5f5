/*
 * Declares the contracts for the currency-list screen as four nested interfaces: a view, a
 * presenter, a model, and a callback through which the model reports back. The presenter forwards
 * each request to the model. The model answers through the result callback, and the presenter
 * relays the answer to the view.
 */
package com.dortabex.currency.currencylist

import com.dortabex.currency.entity.Currency
import com.dortabex.currency.entity.Star
import com.dortabex.currency.entity.yahoo.QuoteResponseBean
import com.dortabex.currency.mvp.IBaseMResult
import com.dortabex.currency.mvp.IBaseP
import com.dortabex.currency.mvp.IBaseV

class IC {
    /**
     * The view's result methods mirror IMResult one for one, so the presenter can pass each model
     * result straight through.
     */
    interface IV : IBaseV<IP> {
        fun resultRefreshList(currencyList: List<Currency>)

        fun resultYahoo(yahooData: QuoteResponseBean)

        fun resultOfSaveStar(star: Star)

        fun resultSearch(currencyList: List<Currency>)

    }

    interface IP : IBaseP {
        fun getCurrencyList()

        fun getYahoo(searchCode: String)

        fun saveStar(star: Star)

        fun doSearch(query: String)
    }

    /**
     * The model takes the same four requests as the presenter and delivers every outcome through
     * IMResult rather than by return value.
     */
    interface IM {
        fun getCurrencyList()

        fun getYahoo(searchCode: String)

        fun saveStar(star: Star)

        fun doSearch(query: String)
    }

    interface IMResult : IBaseMResult {
        fun resultRefreshList(currencyList: List<Currency>)

        fun resultYahoo(yahooData: QuoteResponseBean)

        fun resultOfSaveStar(star: Star)

        fun resultSearch(currencyList: List<Currency>)
    }
}
