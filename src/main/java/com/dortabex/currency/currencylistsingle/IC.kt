/*
 * Groups this screen's contracts. IV is the view the activity implements, IP the presenter, IM the
 * model, and IMResult the callbacks from model to presenter. Each request in IP and IM has a
 * matching result method, with errors coming from the base interfaces.
 */
package com.dortabex.currency.currencylistsingle

import com.dortabex.currency.entity.Currency
import com.dortabex.currency.entity.RealTimeStar
import com.dortabex.currency.mvp.IBaseMResult
import com.dortabex.currency.mvp.IBaseP
import com.dortabex.currency.mvp.IBaseV

class IC {

    interface IM {
        fun getCurrencyList()
        fun saveCurrency(currency: Currency)
        fun getYahoo(realTimeStar: RealTimeStar)
        fun doSearch(query: String)
    }

    interface IP: IBaseP {
        fun getCurrencyList()
        fun saveCurrency(currency: Currency)
        fun getYahoo(realTimeStar: RealTimeStar)
        fun doSearch(query: String)
    }

    interface IV: IBaseV<IP> {
        fun resultCurrencyList(currencyList: List<Currency>)
        fun resultSaveCurrency(realTimeStar: RealTimeStar)
        fun resultGetYahoo()
        fun resultSearch(currencyList: List<Currency>)
    }

    interface IMResult: IBaseMResult {
        fun resultCurrencyList(currencyList: List<Currency>)
        fun resultSaveCurrency(realTimeStar: RealTimeStar)
        fun resultGetYahoo()
        fun resultSearch(currencyList: List<Currency>)
    }

}
