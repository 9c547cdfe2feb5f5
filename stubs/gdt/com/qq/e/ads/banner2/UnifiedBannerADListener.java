/*
 * Stand-in for the GDT ad SDK, written for this project from the app's callers. No ad service
 * is rebuilt: there is no ad server, so every request ends in its listener's no-ad path, on the
 * main thread, and the app goes on.
 */
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
    void onNoAD(AdError error);

    void onADReceive();

    void onADClicked();

    void onADClosed();

    void onADLeftApplication();
}
