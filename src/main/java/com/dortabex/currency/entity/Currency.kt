/*
 * Realm-persisted currency record whose primary key is the Int key; the defaults let Realm build
 * instances with no arguments.
 */
package com.dortabex.currency.entity

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Currency(
    @PrimaryKey
    open var key: Int = 0,
    open var code: String = "",
    open var nameCN: String = "",
    open var nameEN: String = "",
    open var flagName: String = "",
    open var sort: String = ""
) : RealmObject()
