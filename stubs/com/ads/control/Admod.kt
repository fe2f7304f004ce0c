// Stand-in for the ad library's Admod (stubs/, see README): no ad is ever loaded. Each load reports one
// failure to its callback, and showing an interstitial that is not loaded reports it closed, so every
// caller goes on to its next screen.
package com.ads.control

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.ads.control.funtion.AdCallback
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView

class Admod private constructor() {

    fun init(context: Context) {}

    fun getInterstitalAds(context: Context, id: String): InterstitialAd? = null

    fun loadSplashInterstitalAds(context: Context, id: String, timeout: Long, callback: AdCallback) {
        post { callback.onAdFailedToLoad(LoadAdError(NO_FILL, "No ad loads in this build")) }
    }

    fun forceShowInterstitial(context: Context?, ad: InterstitialAd?, callback: AdCallback) {
        post { callback.onAdClosed() }
    }

    fun loadUnifiedNativeAd(context: Context, id: String, callback: AdCallback) {
        post { callback.onAdFailedToLoad(NO_FILL) }
    }

    fun populateUnifiedNativeAdView(ad: UnifiedNativeAd?, view: UnifiedNativeAdView) {}

    private fun post(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }

    companion object {
        const val NO_FILL = 3
        private val instance = Admod()
        @JvmStatic
        fun getInstance(): Admod = instance
    }
}
