/*
 * First-run screen whose start button always opens the main screen. If this package is not yet an
 * enabled notification listener, it opens the listener settings on top of main in the same call.
 * In both cases the intro then finishes itself.
 */
package com.midazo.notificationios.ui.intro

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import com.midazo.notificationios.R
import com.midazo.notificationios.ui.main.MainActivity

class IntroActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)
        findViewById<Button>(R.id.btn_intro_start).setOnClickListener {
            // getEnabledListenerPackages lists the packages that have notification access. Finding
            // this app's own packageName there means the settings step is skipped.
            val main = Intent(this, MainActivity::class.java)
            // The settings screen goes above main, so leaving it lands in main.
            if (NotificationManagerCompat.getEnabledListenerPackages(this).contains(packageName)) {
                startActivity(main)
            } else {
                startActivities(arrayOf(main, Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)))
            }
            // Runs in both branches, so back never returns to the intro.
            finish()
        }
    }
}
