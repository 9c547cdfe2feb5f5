/*
 * Groups the four interfaces of the real-time screen: view, presenter, model and model result. IP
 * and IM declare the same four requests, and IV and IMResult the same four results. This lets a
 * presenter forward each model answer to the view one to one.
 */
package com.dortabex.currency.realtime

import com.dortabex.currency.entity.RealTimeListData
import com.dortabex.currency.mvp.IBaseMResult
import com.dortabex.currency.mvp.IBaseP
import com.dortabex.currency.mvp.IBaseV

class IC {
    interface IV : IBaseV<IP> {
        fun resultDataByCode(data: ArrayList<RealTimeListData>)
        fun resultRefreshData()
        fun resultDelete(position: Int)
        fun resultSort()
    }

    interface IP : IBaseP {
        fun refreshData()
        /**
         * A null code is what the activity sends when there is no base row.
         */
        fun getDataByCode(code: String?)
        fun sort(data: ArrayList<Any>)
        fun deleteRealTimeStar(position: Int, code: String)
    }

    interface IM {
        fun refreshData()
        fun getDataByCode(code: String?)
        fun sort(data: ArrayList<Any>)
        fun deleteRealTimeStar(position: Int, code: String)
    }

    interface IMResult : IBaseMResult {
        fun resultDataByCode(data: ArrayList<RealTimeListData>)
        fun resultRefreshData()
        fun resultDelete(position: Int)
        fun resultSort()
    }
}
