/*
 * Serves the currency-list model by reading and writing Realm and calling the Yahoo quote API.
 * Each outcome goes to the IMResult passed in at construction. Local queries and saves report back
 * on the calling thread before the method returns. The Yahoo lookup reports later, through
 * BaseObserver callbacks.
 */
package com.dortabex.currency.currencylist

import com.dortabex.currency.entity.Currency
import com.dortabex.currency.entity.Star
import com.dortabex.currency.entity.yahoo.QuoteResponseBean
import com.dortabex.currency.network.APIController
import com.dortabex.currency.network.BaseObserver
import io.realm.Case
import io.realm.Realm

class IM(val mResult: IC.IMResult) : IC.IM {
    override fun getCurrencyList() {
        val realm = Realm.getDefaultInstance()
        val results = realm.where(Currency::class.java).findAll()
        mResult.resultRefreshList(results.toList())
    }

    override fun getYahoo(searchCode: String) {
        val symbols = arrayListOf(searchCode)
        APIController.getYahooStarCurrency(symbols, object : BaseObserver<QuoteResponseBean>() {
            override fun mOnNext(data: QuoteResponseBean) {
                // An error object and an empty result both count as a server error and are
                // reported with an empty message. Only a non-empty result reaches resultYahoo.
                if (data.error != null) {
                    mResult.showServerError("")
                } else {
                    if (data.result.isEmpty()) {
                        mResult.showServerError("")
                    } else {
                        mResult.resultYahoo(data)
                    }
                }
            }

            override fun mOnServerError(errorMsg: String) {
                mResult.showServerError(errorMsg)
            }

            override fun mOnNetError() {
                mResult.showNetworkError()
            }
        })
    }

    override fun saveStar(star: Star) {
        val realm = Realm.getDefaultInstance()
        // The write happens inside a transaction. insertOrUpdate replaces any stored Star with the
        // same primary key, so saving a star twice does not duplicate it.
        realm.beginTransaction()
        realm.insertOrUpdate(star)
        realm.commitTransaction()
        realm.close()
        mResult.resultOfSaveStar(star)
    }

    override fun doSearch(query: String) {
        val realm = Realm.getDefaultInstance()
        // Any one of the three matches is enough. code and nameEN ignore case, but nameCN uses
        // Realm's default case-sensitive match. For example, the query "usd" matches code "USD".
        val results = realm.where(Currency::class.java)
                .contains("code", query, Case.INSENSITIVE).or()
                .contains("nameCN", query)
                .or()
                .contains("nameEN", query, Case.INSENSITIVE)
                .findAll()
        mResult.resultSearch(results.toList())
    }
}
