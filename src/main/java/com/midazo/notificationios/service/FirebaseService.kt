/*
 * Each new messaging token is passed only to the base service; nothing here keeps it.
 */
package com.midazo.notificationios.service

import com.google.firebase.messaging.FirebaseMessagingService

class FirebaseService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }
}
