// Stand-in for the ad library's open-app ad manager (stubs/, see README): it records the activities
// that must not show a resume ad; no ad is ever shown.
package com.ads.control

class AppOpenManager private constructor() {
    val disabledActivities = mutableSetOf<Class<*>>()

    fun disableAppResumeWithActivity(activity: Class<*>) {
        disabledActivities.add(activity)
    }

    companion object {
        private val instance = AppOpenManager()
        @JvmStatic
        fun getInstance(): AppOpenManager = instance
    }
}
