// Stand-in for the mobile ads SDK's native ad view (stubs/, see README): an empty frame.
package com.google.android.gms.ads.formats

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class UnifiedNativeAdView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
