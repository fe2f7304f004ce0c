package com.midazo.notificationios

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.midazo.notificationios.data.AppDataBaseImp
import com.midazo.notificationios.data.AppDatabase
import com.midazo.notificationios.data.model.Notification
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until [condition] holds; Room and the coroutines work on real threads.
 */
fun waitFor(condition: () -> Boolean) {
    repeat(1000) {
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

fun <T> LiveData<T>.awaitValue(accept: (T) -> Boolean = { true }): T {
    var value: T? = null
    val observer = Observer<T> { value = it }
    observeForever(observer)
    waitFor { value?.let(accept) == true }
    removeObserver(observer)
    return value!!
}

fun notification(pkg: String, title: String, message: String, time: Long, actor: String = title) =
    Notification(1, "0|$pkg|1", pkg, title, actor, message, null, time, null, "", "", false)
