/*
 * Presenter between the chart view and IM: view requests are forwarded to the model, and model
 * results are passed to the view while a view is still set. Building it wires the parts together.
 * It stores the view, creates a model with this presenter as its result target, and hands itself
 * to the view through setPresenter. Network requests call showWait(true), and their results or
 * errors call showWait(false).
 */
package com.dortabex.currency.chart

import com.dortabex.currency.entity.Star
import com.dortabex.currency.entity.yahoo.ResultBean

class IP(view: IC.IV?) : IC.IP,IC.IMResult {

    /**
     * IV的引用
     */
    private var mIv: IC.IV? = null
    /**
     * IM的引用
     */
    private var mIm: IC.IM
    /**
     * 构造方法
     * @param view IV对象
     */
    init {
        mIv = view
        mIm = IM(this)
        mIv?.setPresenter(this)
    }

    override fun getStarLocal(key: Int, code: String) {
        //获取Realm最新纪录
        mIm.getStarLocal(key, code)
    }

    override fun getChartLocal(searchCode: String, range: String, interval: String) {
        //获取Realm最新纪录
        mIm.getChartLocal(searchCode, range, interval)
    }

    override fun getChartYahoo(searchCode: String, range: String, interval: String) {
        mIv?.showWait(true)
        mIm.getChartYahoo(searchCode, range, interval)
    }

    override fun modifyMoney(money: Double, star: Star?) {
        //修改持有金额
        mIm.modifyMoney(money, star)
    }

    override fun exchange(star: Star?) {
        //交换货币
        mIm.exchange(star)
    }

    override fun getStarYahoo(searchCode: String) {
        //从Yahoo获取最新Stars数据
        mIv?.showWait(true)
        mIm.getStarYahoo(searchCode)
    }

    /**
     * Once the view is released, later model callbacks reach nothing, since each one is forwarded
     * through mIv?.
     */
    override fun destroy() {
        mIv = null
    }

    override fun resultStar(star: Star?) {
        //从Realm中取出最新Stars数据
        mIv?.resultStar(star)
    }

    /**
     * A cached chart, when present, is shown first. The network fetch for the same parameters
     * always follows, and its result replaces the cached drawing.
     */
    override fun resultChartLocal(resultBean: ResultBean?, searchCode:String, range:String, interval:String)  {
        if(null != resultBean)
            mIv?.resultChartLocal(resultBean)
        getChartYahoo(searchCode, range, interval)
    }

    override fun resultRefreshChart(resultBean: ResultBean) {
        mIv?.showWait(false)
        //显示从Yahoo请求的最新数据
        mIv?.resultRefreshChart(resultBean)
    }

    override fun resultModifyMoney(star: Star?) {
        //显示修改了持有金额后的数据
        mIv?.resultModifyMoney(star)
    }

    override fun resultExchange(star: Star?) {
        //显示交换了货币后的数据
        mIv?.resultExchange(star)
    }

    override fun resultStarYahoo(star: Star?) {
        //显示从Yahoo刷新的Star数据
        mIv?.showWait(false)
        mIv?.resultStarYahoo(star)
    }

    override fun showServerError(errorMessage: String) {
        mIv?.showWait(false)
        mIv?.showServerError(errorMessage)
    }

    override fun showNetworkError() {
        mIv?.showWait(false)
        mIv?.showNetworkError()
    }
}
