// Stand-in for Firebase Analytics (stubs/, see README): each event and its parameters go to the log.
package com.google.firebase.analytics

import android.os.Bundle
import android.util.Log

class FirebaseAnalytics internal constructor() {
    fun logEvent(name: String, params: Bundle?) {
        val values = params?.keySet()?.sorted()?.joinToString { "$it=${params.get(it)}" } ?: ""
        Log.i("FirebaseAnalytics", "$name {$values}")
    }
}
