/*
 * Accepts broadcast intents but does nothing with them, since onReceive is empty.
 */
package com.midazo.notificationios.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AppUpdateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
