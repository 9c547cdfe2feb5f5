/*
 * Model for the screen, working on the default Realm. It lists and searches Currency rows, turns
 * the chosen currency into a RealTimeStar row, then requests quotes pairing it with every other
 * saved RealTimeStar and stores the response. Each method opens its own Realm instance. Answers go
 * to mResult directly, except in getYahoo, where they arrive through the network observer.
 */
package com.dortabex.currency.currencylistsingle

import com.dortabex.currency.entity.Currency
import com.dortabex.currency.entity.RealTimeStar
import com.dortabex.currency.entity.yahoo.QuoteResponseBean
import com.dortabex.currency.network.APIController
import com.dortabex.currency.network.BaseObserver
import io.realm.Case
import io.realm.Realm
import io.realm.Sort

class IM (private val mResult: IC.IMResult): IC.IM {
    override fun getCurrencyList() {
        val realm = Realm.getDefaultInstance()
        mResult.resultCurrencyList(realm.where(Currency::class.java).findAll().toList())
    }

    override fun saveCurrency(currency: Currency) {
        val realm = Realm.getDefaultInstance()
        // When a row with the same code already exists it is reused, so nothing is written and no
        // new key is taken.
        val realTimeStar = realm.where(RealTimeStar::class.java).equalTo("code", currency.code).findFirst()
        if (realTimeStar != null) mResult.resultSaveCurrency(realTimeStar)
        else {
            // The largest sortNum and the largest key are found separately, and the new row takes
            // each plus one. For example, keys 0, 1, 4 with sortNums 2, 0, 5 give key 5 and
            // sortNum 6. An empty table gives 0 and 0.
            val realTimeStarListBySortNum = realm.where(RealTimeStar::class.java).sort("sortNum", Sort.DESCENDING).findAll()
            val realTimeStarListByKey = realm.where(RealTimeStar::class.java).sort("key", Sort.DESCENDING).findAll()
            realm.beginTransaction()
            val mRealTimeStar = if (realTimeStarListBySortNum.isEmpty()) RealTimeStar(
                0,
                currency.code,
                currency.flagName,
                0
            )
            else RealTimeStar(
                realTimeStarListByKey[0]!!.key + 1, currency.code, currency.flagName,
                realTimeStarListBySortNum[0]!!.sortNum + 1
            )
            realm.insertOrUpdate(mRealTimeStar)
            realm.commitTransaction()
            realm.close()
            mResult.resultSaveCurrency(mRealTimeStar)
        }
    }

    override fun getYahoo(realTimeStar: RealTimeStar) {
        val realm = Realm.getDefaultInstance()
        val realTimeStarList = realm.where(RealTimeStar::class.java).sort("sortNum", Sort.DESCENDING).findAll()
        // When only one row is saved there is no pair to quote, so the chain ends at once. For
        // example, new USD with saved EUR and JPY requests USDEUR, EURUSD, USDJPY and JPYUSD.
        if (realTimeStarList.size > 1) {
            // Quote pairs in both directions between the new currency and every other saved one
            val searchCode: MutableList<String> = mutableListOf()
            for (mRealTimeStar in realTimeStarList) {
                if (realTimeStar.code != mRealTimeStar.code) {
                    searchCode.add (realTimeStar.code + mRealTimeStar.code)
                    searchCode.add (mRealTimeStar.code + realTimeStar.code)
                }
            }
            APIController.getYahooStarCurrency(searchCode, object : BaseObserver<QuoteResponseBean>() {
                override fun mOnNext(data: QuoteResponseBean) {
                    // An error field or an empty result both report a server error with an empty
                    // message.
                    if (data.error != null) mResult.showServerError("")
                    else {
                        if (data.result.isEmpty()) mResult.showServerError("")
                        else saveYahoo (data)
                    }
                }

                override fun mOnServerError(errorMsg: String) {
                    mResult.showServerError(errorMsg)
                }

                override fun mOnNetError() {
                    mResult.showNetworkError()
                }
            })
        } else {
            mResult.resultGetYahoo()
        }
        // Closed as soon as the request is started. saveYahoo opens its own instance when the
        // response arrives.
        realm.close()
    }

    private fun saveYahoo (data: QuoteResponseBean) {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        realm.insertOrUpdate(data.result)
        realm.commitTransaction()
        realm.close()
        mResult.resultGetYahoo()
    }

    override fun doSearch(query: String) {
        val realm = Realm.getDefaultInstance()
        // A row matches when any of the three fields contains the query. code and nameEN ignore
        // case; nameCN uses the default.
        val currencyList = realm.where(Currency::class.java)
            .contains("code", query, Case.INSENSITIVE)
            .or()
            .contains("nameCN", query)
            .or()
            .contains("nameEN", query, Case.INSENSITIVE)
            .findAll()
        mResult.resultSearch(currencyList.toList())
    }

}
