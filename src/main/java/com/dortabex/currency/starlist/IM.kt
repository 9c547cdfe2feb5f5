/*
 * Reads and writes starred currency pairs and cached charts in the default Realm, fetches quotes
 * and charts through APIController, and reports each outcome to the IMResult given at
 * construction. Network callbacks open a new Realm instance because the one used before the
 * request is closed by then. Stars are always read with isDelete false, in ascending sortNum
 * order, so delete and sort take effect through those two fields. Chart rows are cached under
 * searchCode + range + interval.
 */
package com.dortabex.currency.starlist

import android.content.Context
import com.dortabex.currency.entity.Star
import com.dortabex.currency.entity.yahoo.ChartBean
import com.dortabex.currency.entity.yahoo.QuoteResponseBean
import com.dortabex.currency.entity.yahoo.ResultBean
import com.dortabex.currency.entity.yahoo.StarQuoteBean
import com.dortabex.currency.network.APIController
import com.dortabex.currency.network.BaseObserver
import com.dortabex.currency.network.RealmDouble
import com.dortabex.currency.network.RealmLong
import com.dortabex.currency.util.BaseSPUtil
import io.realm.Realm
import io.realm.Sort

class IM(private val mResult: IC.IMResult) : IC.IM {

    override fun getStarListLocal(context: Context) {
        val realm = Realm.getDefaultInstance()
        var results = realm.where(Star::class.java).equalTo("isDelete", false).sort("sortNum", Sort.ASCENDING).findAll()
        // on the very first launch seed the list with a default pair
        if (results.isEmpty()&&BaseSPUtil.getInstance(context).getBoolean("is_first_launcher",true)){
            // If a row with the same primary key exists, copyToRealmOrUpdate updates it instead of
            // adding another.
            realm.beginTransaction()
            realm.copyToRealmOrUpdate(Star(0,"USDCNY","USD","flag_usa","CNY","flag_china", StarQuoteBean(symbol = "USDCNY=X"),0,isDelete = false,money = 100.000))
            realm.commitTransaction()
            // The query runs again so the reported list includes the seeded row.
            results  = realm.where(Star::class.java).equalTo("isDelete", false).sort("sortNum", Sort.ASCENDING).findAll()
            // Clearing the flag stops re-seeding later, for example after the user deletes every
            // pair and the filtered list is empty again.
            BaseSPUtil.getInstance(context).put("is_first_launcher",false)
        }
        val list = ArrayList<Star>()
        list.addAll(results)
        mResult.resultStarList(list)
    }

    override fun refreshStarListLocal(context: Context) {
        val realm = Realm.getDefaultInstance()
        var results = realm.where(Star::class.java).equalTo("isDelete", false).sort("sortNum", Sort.ASCENDING).findAll()
        // Same seeding as getStarListLocal, but the first-launch flag is not written here.
        if (results.isEmpty()&&BaseSPUtil.getInstance(context).getBoolean("is_first_launcher",true)){
            realm.beginTransaction()
            realm.copyToRealmOrUpdate(Star(0,"USDCNY","USD","flag_usa","CNY","flag_china", StarQuoteBean(symbol = "USDCNY=X"),0,isDelete = false,money = 100.000))
            realm.commitTransaction()
            results  = realm.where(Star::class.java).equalTo("isDelete", false).sort("sortNum", Sort.ASCENDING).findAll()
        }
        val list = ArrayList<Star>()
        list.addAll(results)
        realm.close()
        mResult.resultRefreshStarList(list)
    }

    override fun getChartLocal(searchCode: String, range: String, interval: String) {
        val realm = Realm.getDefaultInstance()
        // The cache key is searchCode + range + interval, built the same way in getChartYahoo;
        // e.g. "USDCNY" + "1d" + "5m" gives "USDCNY1d5m". A copy is passed on, as the stored row
        // can't be read once the instance is closed.
        val resultBean = realm.where(ResultBean::class.java).equalTo("key",searchCode+range+interval).findFirst()?.let { realm.copyFromRealm(it) }
        realm.close()
        // resultBean is null when no chart is cached under this key.
        mResult.resultChartLocal(resultBean,searchCode,range,interval)
    }

    override fun getYahooQuote() {
        val symbolsList = ArrayList<String>()
        val realm = Realm.getDefaultInstance()
        val realmResults = realm.where(Star::class.java).equalTo("isDelete", false).sort("sortNum", Sort.ASCENDING).findAll()
        // With no stars, the empty list is reported at once and no request is made.
        if (realmResults.isEmpty()){
            mResult.resultYahooQuote(realmResults.toList())
            realm.close()
            return
        }
        for (star in realmResults){
            symbolsList.add(star.searchCode)
        }
        realm.close()
        APIController.getYahooStarCurrency(symbolsList, object : BaseObserver<QuoteResponseBean>(){
            override fun mOnNext(data: QuoteResponseBean?) {
                // A null body, an error field or an empty result all reach showServerError with an
                // empty message.
                if (data==null){
                    mResult.showServerError("")
                } else {
                    when {
                        data.error!=null -> {
                            mResult.showServerError("")
                        }
                        data.result.isEmpty() -> {
                            mResult.showServerError("")
                        }
                        else -> {
                            val mRealm = Realm.getDefaultInstance()
                            // The stars are read again here, as the first instance is closed.
                            val starResults = mRealm.where(Star::class.java).equalTo("isDelete", false).sort("sortNum", Sort.ASCENDING).findAll()
                            mRealm.beginTransaction()
                            for (star in starResults){
                                for (quoteBean in data.result){
                                    // A quote matches when its symbol contains the star's
                                    // searchCode in any case, so "USDCNY=X" matches "USDCNY". The
                                    // first match wins, and stars with no match keep their stored
                                    // quote.
                                    if (quoteBean.symbol.contains(star.searchCode,ignoreCase = true)){
                                        // The star is linked to the managed copy returned by
                                        // copyToRealmOrUpdate, not to the response object.
                                        star.starQuoteBean = mRealm.copyToRealmOrUpdate(quoteBean)
                                        break
                                    }
                                }
                            }
                            mRealm.commitTransaction()
                            mResult.resultYahooQuote(starResults.toList())
                            mRealm.close()
                        }
                    }
                }
            }

            override fun mOnServerError(errorMsg: String?) {
                mResult.showServerError("")
            }

            override fun mOnNetError() {
                mResult.showNetworkError()
            }

        })
    }

    override fun getChartYahoo(searchCode: String, range: String, interval: String) {
        APIController.getYahooChart(searchCode,range,interval, object : BaseObserver<ChartBean>() {
            override fun mOnNext(data: ChartBean) {
                // An empty result list reports the response's error field as the message.
                if (data.result.isEmpty()){
                    mResult.showServerError(data.error)
                } else {
                    val realm = Realm.getDefaultInstance()
                    realm.beginTransaction()
                    // Only the first result is filtered, stored and reported.
                    val resultBean = data.result[0]
                    if (resultBean.indicators!=null&&resultBean.indicators!!.quote.isNotEmpty()){
                        // drop points without a close price together with their timestamps
                        val newTimeStamp = ArrayList<RealmLong>()
                        val newClose = ArrayList<RealmDouble>()
                        // Only the first quote's close list is filtered. timestamp needs an entry
                        // for every close index.
                        val close = resultBean.indicators!!.quote[0]!!.close
                        // For example, close [7.1, 0.0, 7.2] with timestamps [t0, t1, t2] becomes
                        // [7.1, 7.2] and [t0, t2], so the two lists stay aligned.
                        close.forEachIndexed { index: Int, realmDouble: RealmDouble ->
                            if (realmDouble.doubleValue!=0.0){
                                newTimeStamp.add(resultBean.timestamp[index]!!)
                                newClose.add(realmDouble)
                            }
                        }
                        resultBean.timestamp.clear()
                        resultBean.timestamp.addAll(newTimeStamp)
                        close.clear()
                        close.addAll(newClose)
                    }
                    // This key matches the one getChartLocal looks up, so a later call finds this
                    // row.
                    resultBean.key = searchCode+range+interval
                    resultBean.range = range
                    resultBean.interval = interval
                    // A copy of the stored row is passed on, not the response object, as the row
                    // can't be read once the instance is closed.
                    val newResultBean = realm.copyFromRealm(realm.copyToRealmOrUpdate(resultBean))
                    realm.commitTransaction()
                    realm.close()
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

    override fun sort(dataList: ArrayList<Any>) {
        val realm  = Realm.getDefaultInstance()
        realm.beginTransaction()
        // Each item's sortNum becomes its list position (the third item gets 2), and the ascending
        // sortNum queries then return this order. Every item must be a Star, or the cast throws.
        dataList.forEachIndexed { index, any ->
            (any as Star).sortNum = index
        }
        realm.commitTransaction()
        realm.close()
        mResult.resultSort()
    }

    override fun delete(star: Star) {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        // A star is matched on both key and searchCode. Deletion only sets a flag, so undoDelete
        // can restore the row. If no row matches, nothing changes but resultDelete is still
        // reported.
        val first = realm.where(Star::class.java).equalTo("key",star.key).equalTo("searchCode",star.searchCode).findFirst()
        first?.isDelete = true
        realm.commitTransaction()
        realm.close()
        mResult.resultDelete()
    }

    override fun undoDelete(star: Star) {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        // Clears the flag set by delete, so the star is returned by the list queries again.
        val first = realm.where(Star::class.java).equalTo("key",star.key).equalTo("searchCode",star.searchCode).findFirst()
        first?.isDelete = false
        realm.commitTransaction()
        realm.close()
        mResult.resultUndo()
    }
}
