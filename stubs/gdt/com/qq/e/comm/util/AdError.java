/*
 * Stand-in for the GDT ad SDK, written for this project from the app's callers. No ad service
 * is rebuilt: there is no ad server, so every request ends in its listener's no-ad path, on the
 * main thread, and the app goes on.
 */
package com.qq.e.comm.util;

public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /** The one answer of this stand-in, delivered on the main thread. */
    public static void postNoAd(final Callback callback) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onNoAd(new AdError(5004, "no ad: the ad stand-in has no ad server"));
            }
        });
    }

    public interface Callback {
        void onNoAd(AdError error);
    }
}
