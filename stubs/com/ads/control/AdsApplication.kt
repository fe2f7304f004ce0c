// Stand-in for the ad library's Application base class (stubs/, see README): it keeps the settings
// that the app overrides and starts nothing.
package com.ads.control

import android.app.Application

abstract class AdsApplication : Application() {
    open fun enableAdsResume(): Boolean = true

    abstract fun getOpenAppAdId(): String

    open fun getListTestDeviceId(): MutableList<String> = mutableListOf()
}
