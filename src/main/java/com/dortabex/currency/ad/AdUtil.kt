/*
 * Loads banner and rewarded-video ads through the ad SDK and relays each SDK listener event to a
 * screen-side callback interface. showBanner builds a banner view, gives it to the callback once
 * an ad arrives and leaves it to the caller, who later passes it to destroyBanner.
 * showRewardedVideo loads a video and plays it as soon as it has loaded, so the caller only starts
 * the request and reacts to reward, error and close.
 */
package com.dortabex.currency.ad

import android.app.Activity
import android.content.Context
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError

/**
 * Banner and rewarded-video ads over the GDT SDK; each result reaches the screen's callback.
 */
object AdUtil {
    private const val BANNER_POS_ID = "YOUR_BANNER_POS_ID"
    private const val REWARDED_VIDEO_POS_ID = "YOUR_REWARDED_VIDEO_POS_ID"

    interface BannerAdCallback {
        fun onNoAD(msg: String?)
        fun onADReceive(unifiedBannerView: UnifiedBannerView?)
        fun onADClicked()
        fun onADClosed()
        fun onADLeftApplication(unifiedBannerView: UnifiedBannerView?)
    }

    interface RewardedVideoAdCallback {
        fun onADLoad()
        fun onReward()
        fun onError()
        fun onADClose()
    }

    fun showBanner(activity: Activity?, callback: BannerAdCallback) {
        // A null activity builds no banner, so none of the callback's methods fire.
        if (activity == null) return
        // Declared before the view exists so the listener can hand back the very view it belongs
        // to; it is assigned before loadAD, so every event sees it set.
        var banner: UnifiedBannerView? = null
        banner = UnifiedBannerView(activity, BANNER_POS_ID, object : UnifiedBannerADListener {
            // Only the SDK error's message reaches the caller.
            override fun onNoAD(error: AdError) = callback.onNoAD(error.errorMsg)
            override fun onADReceive() = callback.onADReceive(banner)
            override fun onADClicked() = callback.onADClicked()
            override fun onADClosed() = callback.onADClosed()
            override fun onADLeftApplication() = callback.onADLeftApplication(banner)
        })
        banner.loadAD()
    }

    fun destroyBanner(banner: UnifiedBannerView?) {
        banner?.destroy()
    }

    fun showRewardedVideo(context: Context, callback: RewardedVideoAdCallback) {
        var rewardVideoAD: RewardVideoAD? = null
        rewardVideoAD = RewardVideoAD(context, REWARDED_VIDEO_POS_ID, object : RewardVideoADListener {
            override fun onADLoad() {
                callback.onADLoad()
                // Showing from inside onADLoad plays the video right after it loads; the ad is
                // reached through the captured variable, set before loadAD.
                rewardVideoAD?.showAD()
            }
            override fun onReward() = callback.onReward()
            // The error detail is dropped; the callback only learns that loading or playing
            // failed.
            override fun onError(error: AdError) = callback.onError()
            override fun onADClose() = callback.onADClose()
        })
        rewardVideoAD.loadAD()
    }
}
