// Stand-in for the mobile ads SDK's native ad (stubs/, see README): never loaded.
package com.google.android.gms.ads.formats

class UnifiedNativeAd
