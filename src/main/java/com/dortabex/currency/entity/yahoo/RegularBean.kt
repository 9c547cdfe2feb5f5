/*
 * Realm-stored regular-session record of timezone, start, end and GMT offset.
 */
package com.dortabex.currency.entity.yahoo

import io.realm.RealmObject

open class RegularBean(
        var timezone: String = "",
        var start: Int = 0,
        var end: Int = 0,
        var gmtoffset: Int = 0
) : RealmObject()
