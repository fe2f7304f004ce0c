// Stand-in for Firebase Cloud Messaging's service (stubs/, see README): the served
// firebase-messaging's dependency tree does not resolve here. A plain Service that no push reaches;
// onNewToken is open for the app's override.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
