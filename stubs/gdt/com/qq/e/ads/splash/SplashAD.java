/*
 * Stand-in for the GDT ad SDK, written for this project from the app's callers. No ad service
 * is rebuilt: there is no ad server, so every request ends in its listener's no-ad path, on the
 * main thread, and the app goes on.
 */
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.DownloadConfirmListener;

public class SplashAD {
    private final SplashADListener listener;

    public SplashAD(Context context, String posId, SplashADListener listener) {
        this.listener = listener;
    }

    public void setDownloadConfirmListener(DownloadConfirmListener downloadConfirmListener) {
    }

    public void setDeveloperLogo(int logoResId) {
    }

    public void fetchFullScreenAndShowIn(ViewGroup container) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(new AdError("no ad: the ad stand-in has no ad server")));
    }
}
