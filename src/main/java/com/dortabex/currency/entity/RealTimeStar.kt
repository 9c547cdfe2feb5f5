/*
 * Realm-persisted record with an Int primary key plus code, flagName and sortNum; the defaults
 * allow no-argument construction.
 */
package com.dortabex.currency.entity

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class RealTimeStar(
    @PrimaryKey
    open var key: Int = 0,
    open var code: String = "",
    open var flagName: String = "",
    open var sortNum: Int = 0
) : RealmObject()
