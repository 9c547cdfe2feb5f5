/*
 * Stand-in for the GDT ad SDK, written for this project from the app's callers. No ad service
 * is rebuilt: there is no ad server, so every request ends in its listener's no-ad path, on the
 * main thread, and the app goes on.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(new AdError("no ad: the ad stand-in has no ad server")));
    }

    public void showAD() {
    }
}
