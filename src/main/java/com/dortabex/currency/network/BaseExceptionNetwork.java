/*
 * Signals a missing or unusable response, which BaseObserver routes to its network-error callback.
 */
package com.dortabex.currency.network;

class BaseExceptionNetwork extends Exception {

    BaseExceptionNetwork() {
        super();
    }

}
