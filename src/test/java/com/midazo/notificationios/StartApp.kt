package com.midazo.notificationios

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host's part of a start (README, "Run"): Robolectric boots the manifest's Application, this
 * starts the launcher activity, lets it go to its next screen and prints what that screen shows.
 * Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val launcher = Robolectric.buildActivity(
            Class.forName(launch.component!!.className) as Class<Activity>, launch
        ).setup().get()
        println("Started ${context.javaClass.name}, then ${launcher.javaClass.simpleName}")
        var next: android.content.Intent? = null
        waitFor { shadowOf(launcher).nextStartedActivity?.also { next = it } != null }
        val screen = Robolectric.buildActivity(
            Class.forName(next!!.component!!.className) as Class<Activity>, next
        ).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        println("Next screen: ${screen.javaClass.simpleName}")
        printTexts(screen.window.decorView)
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println("  ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
