/*
 * Realm-stored pair of lists, quote and adjclose, each starting empty rather than null.
 */
package com.dortabex.currency.entity.yahoo

import io.realm.RealmList
import io.realm.RealmObject

open class IndicatorsBean(
        var quote: RealmList<QuoteBean> = RealmList(),
        var adjclose: RealmList<AdjcloseBean> = RealmList()
) : RealmObject()
