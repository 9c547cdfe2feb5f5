/*
 * Each request built from this base carries the device time zone and system language, read when it
 * is constructed.
 */
package com.dortabex.currency.network;

import com.dortabex.currency.util.BaseDeviceInfoUtil;

public class EntityBaseRequest {

    public String time_zone;
    public String lang;

    public EntityBaseRequest() {
        this.time_zone = BaseDeviceInfoUtil.getTimeZone();
        this.lang = BaseDeviceInfoUtil.getSystemLanguage();
    }

}
