/*
 * Callbacks that a star list item fires with its key and code.
 */
package com.dortabex.currency.starlist

interface OnStarListInteractionListener {
    fun onStarClick(key:Int,code:String)
    fun loadStarData(key:Int,code:String)
}
