// Stand-in for the ad library's callback (stubs/, see README): every event does nothing unless the
// caller overrides it.
package com.ads.control.funtion

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.formats.UnifiedNativeAd

open class AdCallback {
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(error: LoadAdError?) {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd?) {}
}
