/*
 * Carries the server's error message when a response reports a non-success status.
 */
package com.dortabex.currency.network;

class BaseExceptionServer extends Exception {

    BaseExceptionServer(String errMsg) {
        super(errMsg);
    }

}
