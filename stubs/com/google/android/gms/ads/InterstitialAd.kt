// Stand-in for the mobile ads SDK's interstitial (stubs/, see README): never loaded.
package com.google.android.gms.ads

class InterstitialAd
