/*
 * Keeps one app-wide interstitial ad in interAddApp, replaced on each loadInterAddApp call with
 * one fetched from Admod using the resource ad id.
 */
package com.midazo.notificationios.utils

import android.content.Context
import com.ads.control.Admod
import com.google.android.gms.ads.InterstitialAd
import com.midazo.notificationios.R

object AdmodManager {

    var interAddApp: InterstitialAd? = null

    fun loadInterAddApp(context: Context) {
        interAddApp = Admod.getInstance()
            .getInterstitalAds(context, context.getString(R.string.id_interstitial_add_app))
    }
}
