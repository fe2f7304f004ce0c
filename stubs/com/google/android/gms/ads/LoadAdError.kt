// Stand-in for the mobile ads SDK's load error (stubs/, see README).
package com.google.android.gms.ads

class LoadAdError(val code: Int, val message: String)
