package com.dortabex.currency.mvp

interface IBaseP {
    /**
     * Detaches the view; later results are dropped.
     */
    fun destroy()
}
