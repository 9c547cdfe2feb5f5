/*
 * Serves the chart screen's data from the default Realm database and from the Yahoo endpoints
 * behind APIController. Each method opens its own Realm instance and closes it before reporting.
 * It hands each outcome to the IMResult it was built with; network methods report asynchronously
 * through BaseObserver callbacks. Chart rows are cached under a key built from search code, range
 * and interval, so getChartLocal finds what getChartYahoo last stored.
 */
package com.dortabex.currency.chart

import com.dortabex.currency.entity.Star
import com.dortabex.currency.entity.yahoo.ChartBean
import com.dortabex.currency.entity.yahoo.QuoteResponseBean
import com.dortabex.currency.entity.yahoo.ResultBean
import com.dortabex.currency.network.APIController
import com.dortabex.currency.network.BaseObserver
import com.dortabex.currency.network.RealmDouble
import com.dortabex.currency.network.RealmLong
import io.realm.Realm

class IM (private val mResult: IC.IMResult): IC.IM {
    /**
     * Looks up the star that matches both key and search code; null is passed on when no row
     * matches.
     */
    override fun getStarLocal(key: Int, code: String) {
        val realmCurrency = Realm.getDefaultInstance()
        val star = realmCurrency.where(Star::class.java)
            .equalTo("key", key)
            .equalTo("searchCode", code)
            .findFirst()
        realmCurrency.close()
        mResult.resultStar(star)
    }

    override fun getChartLocal(searchCode: String, range: String, interval: String) {
        val realmCurrency = Realm.getDefaultInstance()
        // Cache key is the plain concatenation, e.g. "USDJPY" + "1d" + "5m" gives "USDJPY1d5m"; it
        // must equal the key getChartYahoo writes. A copy is passed on, as the stored row can't be
        // read once the instance is closed.
        val result = realmCurrency.where(ResultBean::class.java)
            .equalTo("key", "$searchCode$range$interval")
            .findFirst()?.let { realmCurrency.copyFromRealm(it) }

        realmCurrency.close()
        mResult.resultChartLocal(result,searchCode,range,interval)
    }

    override fun getChartYahoo(searchCode: String, range: String, interval: String) {
        APIController.getYahooChart(searchCode, range, interval, object : BaseObserver<ChartBean>() {
            override fun mOnNext(data: ChartBean) {
                // An empty result list is reported as a server error with the response's error
                // text, and nothing is stored.
                if (data.result.isEmpty())
                    mResult.showServerError(data.error)
                else {
                    val realmCurrency = Realm.getDefaultInstance()
                    realmCurrency.beginTransaction()
                    val resultBean = data.result[0]
                    var newTimeStamp = ArrayList<RealmLong>()
                    var newClose = ArrayList<RealmDouble>()
                    //-------------------------去掉一些不必要的数据------------------------
                    if (null != resultBean.indicators && !resultBean.indicators!!.quote.isEmpty()) {
                        val quoteBean = resultBean.indicators!!.quote[0]
                        val closes = quoteBean.close
                        // Drops each point whose close is exactly 0.0, together with the timestamp
                        // at the same index, so the two lists stay aligned. For example, closes
                        // [1.1, 0.0, 1.2] with timestamps [t0, t1, t2] become [1.1, 1.2] and [t0,
                        // t2].
                        for ((index, item) in closes.withIndex()) {
                            if (0.0 != item.doubleValue) {
                                newTimeStamp.add(resultBean.timestamp[index])
                                newClose.add(item)
                            }
                        }
                        resultBean.timestamp.clear()
                        resultBean.timestamp.addAll(newTimeStamp)
                        closes.clear()
                        closes.addAll(newClose)
                    }
                    //-------------------------------------------------------------------
                    resultBean.key = "$searchCode$range$interval"
                    resultBean.range = range
                    resultBean.interval = interval

                    // Replaces any stored row with the same primary key; a copy of the stored row is
                    // passed on, as the row can't be read once the instance is closed.
                    val newResultBean = realmCurrency.copyFromRealm(realmCurrency.copyToRealmOrUpdate(resultBean))
                    realmCurrency.commitTransaction()
                    realmCurrency.close()
                    mResult.resultRefreshChart(newResultBean)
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

    /**
     * Writes the new amount inside a transaction. With a null star nothing changes, and null is
     * still reported back.
     */
    override fun modifyMoney(money: Double, star: Star?) {
        val realmCurrency = Realm.getDefaultInstance()
        realmCurrency.beginTransaction()
        star?.money = money
        realmCurrency.commitTransaction()
        realmCurrency.close()
        mResult.resultModifyMoney(star)
    }

    /**
     * Swaps the from and to names and flags, then rebuilds searchCode from the swapped names. For
     * example, from name X and to name Y become from Y and to X, with searchCode "YX". The stored
     * quote is cleared, so the view must fetch a new one for the swapped pair.
     */
    override fun exchange(star: Star?) {
        if (null == star)
            return
        val currencyFromName = star.currencyFromName
        val currencyFromFlag = star.currencyFromFlag
        val realmCurrency = Realm.getDefaultInstance()
        realmCurrency.beginTransaction()
        star.currencyFromName = star.currencyToName
        star.currencyFromFlag = star.currencyToFlag
        star.currencyToName = currencyFromName
        star.currencyToFlag = currencyFromFlag
        star.searchCode = star.currencyFromName+ star.currencyToName
        //清空原来的数据
        star.starQuoteBean = null
        realmCurrency.commitTransaction()
        realmCurrency.close()

        mResult.resultExchange(star)
    }

    override fun getStarYahoo(searchCode: String) {
        //组织数据
        val market = ArrayList<String>()
        market.add(searchCode)

        APIController.getYahooStarCurrency(market, object : BaseObserver<QuoteResponseBean>() {
            override fun mOnNext(data: QuoteResponseBean) {
                // A response carrying an error, or one with an empty result, is reported as a
                // server error with an empty message.
                if (null != data.error)
                    mResult.showServerError("")
                else if (data.result.isEmpty())
                    mResult.showServerError("")
                else
                    saveYahoo(searchCode,data)
            }

            override fun mOnServerError(errorMsg: String) {
                mResult.showServerError(errorMsg)
            }

            override fun mOnNetError() {
                mResult.showNetworkError()
            }
        })
    }

    /**
     * Stores the first quote of the response and links it to the star with this search code. When
     * no star matches, nothing is written and null is reported. Any exception is only printed, so
     * the presenter gets no callback in that case.
     */
    private fun saveYahoo(searchCode: String,data: QuoteResponseBean) {
        try {
            //保存到本地Realm
            val realmCurrency = Realm.getDefaultInstance()
            val star = realmCurrency.where(Star::class.java)
                .equalTo("searchCode", searchCode).findFirst()
            if (null != star) {
                realmCurrency.beginTransaction()
                val starQuoteBean = realmCurrency.copyToRealmOrUpdate(data.result[0])
                star.starQuoteBean = starQuoteBean
                realmCurrency.commitTransaction()
            }
            realmCurrency.close()
            //返回给UI
            mResult.resultStarYahoo(star)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
