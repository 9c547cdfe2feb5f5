/*
 * Realm-stored group of pre, regular and post trading periods, each null by default.
 */
package com.dortabex.currency.entity.yahoo

import io.realm.RealmObject

open class CurrentTradingPeriodBean(
        var pre: PreBean? = null,
        var regular: RegularBean? = null,
        var post: PostBean? = null
) : RealmObject()
