/*
 * Holds the app credentials and the status string that marks a successful server response.
 */
package com.dortabex.currency.network;

class BaseAPIConstant {

    static final String APP_ID = "YOUR_APP_ID";
    static final String APP_SECRET = "YOUR_APP_SECRET";
    static final String STATUS_SUCCESS = "success";

}
