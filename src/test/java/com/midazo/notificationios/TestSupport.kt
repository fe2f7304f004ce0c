package com.midazo.notificationios

import android.os.Looper
import com.midazo.notificationios.data.AppDataBaseImp
import com.midazo.notificationios.data.AppDatabase
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until [condition] holds; Room and the coroutines work on real threads.
 */
fun waitFor(condition: () -> Boolean) {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    fail("condition not met")
}

/**
 * AppDataBaseImp keeps one database for the process; each test gets a fresh one in its own files.
 */
fun resetDatabase() {
    val field = AppDataBaseImp::class.java.getDeclaredField("db")
    field.isAccessible = true
    (field.get(AppDataBaseImp) as AppDatabase?)?.close()
    field.set(AppDataBaseImp, null)
}
