/*
 * Declares the contract between the chart screen, its presenter and its model. The view (IV)
 * receives display callbacks, and the presenter (IP) takes requests from the view. The model (IM)
 * carries out the same requests against the local database and the network, and IMResult carries
 * the model's answers back to the presenter.
 */
package com.dortabex.currency.chart

import com.dortabex.currency.entity.Star
import com.dortabex.currency.entity.yahoo.ResultBean
import com.dortabex.currency.mvp.IBaseMResult
import com.dortabex.currency.mvp.IBaseP
import com.dortabex.currency.mvp.IBaseV

interface IC {
    interface IV : IBaseV<IP> {

        //显示本地数据库保存的market
        fun resultStar(star: Star?)

        //显示本地数据库保存的chart
        fun resultChartLocal(resultBean: ResultBean)

        //显示由yahoo获取的chart数据
        fun resultRefreshChart(resultBean: ResultBean)

        //显示修改金额后的数据
        fun resultModifyMoney(star: Star?)

        //显示交换货币后的数据
        fun resultExchange(star: Star?)

        //显示从Yahoo刷新的Star数据
        fun resultStarYahoo(star: Star?)

    }

    interface IP : IBaseP {
        // 请求本地收藏的市场
        fun getStarLocal(key: Int, code: String)

        //请求本地已存储的Chart
        fun getChartLocal(searchCode: String, range: String, interval: String)

        //获取Yahoo上最新chart数据
        fun getChartYahoo(searchCode: String, range: String, interval: String)

        //修改持有金额
        fun modifyMoney(money: Double, star: Star?)

        //交换货币
        fun exchange(star: Star?)

        //从Yahoo上刷新最新的Star
        fun getStarYahoo(searchCode: String)
    }

    /**
     * Has the same requests as IP, so the presenter can forward each one unchanged.
     */
    interface IM {
        //请求本地收藏的市场
        fun getStarLocal(key: Int, code: String)

        //请求本地已存储的Chart
        fun getChartLocal(searchCode: String, range: String, interval: String)

        //获取Yahoo上最新chart数据
        fun getChartYahoo(searchCode: String, range: String, interval: String)

        //修改持有金额
        fun modifyMoney(money: Double, star: Star?)

        //交换货币
        fun exchange(star: Star?)

        //从Yahoo上刷新最新的Star
        fun getStarYahoo(searchCode: String)
    }

    interface IMResult : IBaseMResult {

        fun resultStar(star: Star?)

        /**
         * Carries the request parameters along with the cached result, which may be null. This
         * lets the presenter follow a cache read with a network fetch for the same search code,
         * range and interval.
         */
        fun resultChartLocal(resultBean: ResultBean?, searchCode: String, range: String, interval: String)

        fun resultRefreshChart(resultBean: ResultBean)

        fun resultModifyMoney(star: Star?)

        fun resultExchange(star: Star?)

        fun resultStarYahoo(star: Star?)
    }
}
