/*
 * Presenter-bound view contract: wait indicator plus server and network errors.
 */
package com.dortabex.currency.mvp

interface IBaseV<P> {
    fun setPresenter(presenter: P)

    fun showWait(show: Boolean)

    fun showServerError(errorMessage: String)

    fun showNetworkError()
}
