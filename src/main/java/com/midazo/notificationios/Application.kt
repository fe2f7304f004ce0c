/*
 * Sets up the app-wide ad layer when the process starts: initialises the ad SDK, stops resume ads
 * over the splash and intro screens, turns resume ads off, and supplies the open-app ad unit and
 * test devices.
 */
package com.midazo.notificationios

import com.ads.control.Admod
import com.ads.control.AdsApplication
import com.ads.control.AppOpenManager
import com.midazo.notificationios.ui.intro.IntroActivity
import com.midazo.notificationios.ui.splash.SplashActivity

class Application : AdsApplication() {
    override fun onCreate() {
        super.onCreate()
        Admod.getInstance().init(this)
        // Both launch screens are excluded, so no open-app ad is shown over them when the app
        // returns to the foreground.
        AppOpenManager.getInstance().disableAppResumeWithActivity(SplashActivity::class.java)
        AppOpenManager.getInstance().disableAppResumeWithActivity(IntroActivity::class.java)
    }

    override fun enableAdsResume(): Boolean = false

    override fun getOpenAppAdId(): String {
        return getString(R.string.id_open_app)
    }

    override fun getListTestDeviceId(): MutableList<String> {
        return mutableListOf("2FBB67210F436B2BA937ABF5CA186F1B")
    }
}
