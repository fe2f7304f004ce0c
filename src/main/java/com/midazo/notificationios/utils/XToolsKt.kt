@file:JvmName("XToolsKt")

package com.midazo.notificationios.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

fun <T> LiveData<T>.distinctUntilChanged(): LiveData<T> {
    val liveData = MediatorLiveData<T>()
    liveData.addSource(this, object : Observer<T> {
        var initialized = false
        var previousObject: T? = null
        override fun onChanged(newObject: T?) {
            // The first value is always forwarded, later ones only when they differ
            val wasInitialized = initialized
            if (!initialized) {
                initialized = true
            }
            if (!wasInitialized || newObject != previousObject) {
                previousObject = newObject
                // Sources call back on the main thread, so each distinct value is delivered at once.
                liveData.value = newObject
            }
        }
    })
    return liveData
}
