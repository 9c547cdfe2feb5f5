/*
 * Keeps the user's starred currencies in Realm and turns them into rate rows, reporting every
 * outcome through the IMResult given at construction. refreshData builds currency pairs from the
 * stored stars, fetches their quotes and stores them as StarQuoteBean rows. getDataByCode reads
 * those rows back against one base currency. Deleting and reordering change the RealTimeStar rows
 * that both of these read in sortNum order. Each method opens and closes its own default Realm
 * instance.
 */
package com.dortabex.currency.realtime

import com.dortabex.currency.entity.RealTimeListData
import com.dortabex.currency.entity.RealTimeStar
import com.dortabex.currency.entity.yahoo.QuoteResponseBean
import com.dortabex.currency.entity.yahoo.StarQuoteBean
import com.dortabex.currency.network.APIController
import com.dortabex.currency.network.BaseObserver

import io.realm.Realm
import io.realm.Sort

class IM(private val mResult: IC.IMResult) : IC.IM {

    override fun refreshData() {
        val realm = Realm.getDefaultInstance()
        val realTimeStarList = realm.where(RealTimeStar::class.java).sort("sortNum", Sort.ASCENDING).findAll()
        // With fewer than two stars no pair can be formed, so the network is skipped and the
        // refresh is reported as done.
        if (realTimeStarList.size > 1) {
            val currencyList = ArrayList<String>()
            // every ordered pair of two different currency codes
            realTimeStarList.forEach { realTimeStar ->
                realTimeStarList.forEach {
                    // For USD, EUR and JPY in sortNum order this yields USDEUR, USDJPY, EURUSD,
                    // EURJPY, JPYUSD and JPYEUR, that is n*(n-1) codes.
                    if (realTimeStar.code != it.code) {
                        currencyList.add("${realTimeStar.code}${it.code}")
                    }
                }
            }
            realm.close()
            APIController.getYahooStarCurrency(currencyList, object : BaseObserver<QuoteResponseBean>() {
                override fun mOnServerError(errorMsg: String) {
                    mResult.showServerError(errorMsg)
                }

                override fun mOnNetError() {
                    mResult.showNetworkError()
                }

                override fun mOnNext(data: QuoteResponseBean) {
                    // A response that carries an error or has no results is reported with an empty
                    // message, and nothing is saved.
                    if (data.error != null) {
                        mResult.showServerError("")
                    } else if (data.result.isEmpty()) {
                        mResult.showServerError("")
                    } else {
                        saveYahoo(data)
                        mResult.resultRefreshData()
                    }
                }
            })
        } else {
            realm.close()
            mResult.resultRefreshData()
        }
    }

    /**
     * Opens a fresh instance because the one in refreshData is already closed before the response
     * arrives; insertOrUpdate replaces stored quotes that have the same primary key.
     */
    private fun saveYahoo(result: QuoteResponseBean) {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        realm.insertOrUpdate(result.result)
        realm.commitTransaction()
        realm.close()
    }

    override fun getDataByCode(code: String?) {
        val data = ArrayList<RealTimeListData>()
        val realm = Realm.getDefaultInstance()
        // A null code makes the star with the lowest sortNum the base.
        val baseRealTimeStar = if (code == null) {
            realm.where(RealTimeStar::class.java).sort("sortNum", Sort.ASCENDING).findFirst()
        } else {
            realm.where(RealTimeStar::class.java).equalTo("code", code).findFirst()
        }
        // An unknown code, or no stars at all, yields an empty list.
        if (baseRealTimeStar == null) {
            realm.close()
            mResult.resultDataByCode(data)
            return
        }

        realm.where(RealTimeStar::class.java).sort("sortNum", Sort.ASCENDING).findAll().forEach {
            if (it.code == baseRealTimeStar.code) {
                // The base currency is worth 1.0 of itself.
                data.add(RealTimeListData(it.key, it.code, it.flagName, 1.0))
            } else {
                // With base USD and row EUR the quote is looked up under symbol "USDEUR=X". A
                // value of -1.0 marks a pair that has no stored quote.
                val starQuoteBean = realm.where(StarQuoteBean::class.java).equalTo("symbol", "${baseRealTimeStar.code}${it.code}=X").findFirst()
                data.add(RealTimeListData(it.key, it.code, it.flagName, starQuoteBean?.regularMarketPrice ?: -1.0))
            }
        }
        realm.close()
        mResult.resultDataByCode(data)
    }

    /**
     * A code with no stored star deletes nothing, but the position is still reported.
     */
    override fun deleteRealTimeStar(position: Int, code: String) {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        val realTimeStar = realm.where(RealTimeStar::class.java).equalTo("code", code).findFirst()
        realTimeStar?.deleteFromRealm()
        realm.commitTransaction()
        realm.close()
        mResult.resultDelete(position)
    }

    /**
     * Each item's index becomes its star's sortNum, so later queries return the stars in this
     * list's order. Every item must be a RealTimeListData, or the cast throws.
     */
    override fun sort(data: ArrayList<Any>) {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        data.forEachIndexed { index, item ->
            val realTimeStar = realm.where(RealTimeStar::class.java).equalTo("key", (item as RealTimeListData).key).findFirst()
            realTimeStar?.sortNum = index
        }
        realm.commitTransaction()
        realm.close()
        mResult.resultSort()
    }
}
