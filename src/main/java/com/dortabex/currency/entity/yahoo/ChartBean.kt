/*
 * Plain, non-Realm holder for an error string and ResultBean list.
 */
package com.dortabex.currency.entity.yahoo

import java.util.ArrayList

class ChartBean(
        var error: String = "",
        var result: ArrayList<ResultBean> = arrayListOf()
)
