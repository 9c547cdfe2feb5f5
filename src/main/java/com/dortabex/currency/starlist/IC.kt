/*
 * Contracts for the star list screen's layers. Requests go from the view to IP, from IP to IM, and
 * results come back from IM through IMResult to IP and on to IV. Result methods are paired by name
 * with their requests.
 */
package com.dortabex.currency.starlist

import android.content.Context
import com.dortabex.currency.entity.Star
import com.dortabex.currency.entity.yahoo.ResultBean
import com.dortabex.currency.mvp.IBaseMResult
import com.dortabex.currency.mvp.IBaseP
import com.dortabex.currency.mvp.IBaseV

interface IC {

    /**
     * Its Context parameters are nullable while IM's are not, so an implementation has to handle
     * null before passing a context on.
     */
    interface IP : IBaseP{
        fun getStarListLocal(context: Context?)
        fun refreshStarListLocal(context: Context?)
        fun getChartLocal(searchCode:String,range:String,interval:String)
        fun getYahooQuote()
        fun getChartYahoo(searchCode:String,range:String,interval:String)
        fun sort(dataList: ArrayList<Any>)
        fun delete(star: Star)
        fun undoDelete(star: Star)
    }

    interface IM{
        fun getStarListLocal(context: Context)
        fun refreshStarListLocal(context: Context)
        fun getChartLocal(searchCode:String,range:String,interval:String)
        fun getYahooQuote()
        fun getChartYahoo(searchCode:String,range:String,interval:String)
        fun sort(dataList: ArrayList<Any>)
        fun delete(star: Star)
        fun undoDelete(star: Star)
    }

    interface IV: IBaseV<IP>{
        fun resultStarList(starList:List<Star>)
        fun resultRefreshStarList(starList:List<Star>)
        fun resultChartLocal(resultBean: ResultBean)
        fun resultYahooQuote(starList: List<Star>)
        fun resultRefreshChart(resultBean: ResultBean)
        fun resultSort()
        fun resultDelete()
        fun resultUndo()
    }

    interface IMResult:IBaseMResult{
        fun resultStarList(starList:List<Star>)
        fun resultRefreshStarList(starList:List<Star>)
        /**
         * Unlike IV's version, this takes a nullable bean plus the request's code, range and
         * interval, so the receiver can still start a fresh fetch when nothing is cached.
         */
        fun resultChartLocal(resultBean: ResultBean?,searchCode:String,range:String,interval:String)
        fun resultYahooQuote(starList: List<Star>)
        fun resultRefreshChart(resultBean: ResultBean)
        fun resultSort()
        fun resultDelete()
        fun resultUndo()
    }

}
