/*
 * Stand-in for the GDT ad SDK, written for this project from the app's callers. No ad service
 * is rebuilt: there is no ad server, so every request ends in its listener's no-ad path, on the
 * main thread, and the app goes on.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(new AdError("no ad: the ad stand-in has no ad server")));
    }

    public void destroy() {
        removeAllViews();
    }
}
