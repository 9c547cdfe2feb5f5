/*
 * Error reports a model's result gives back: server message or network failure.
 */
package com.dortabex.currency.mvp

interface IBaseMResult {
    fun showServerError(errorMessage: String)

    fun showNetworkError()
}
