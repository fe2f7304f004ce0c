/*
 * Declares the Room schema: the App, Notification and Title tables and the DAOs that query them.
 */
package com.midazo.notificationios.data

import androidx.room.Database
import androidx.room.RoomDatabase
import com.midazo.notificationios.data.daos.AppDao
import com.midazo.notificationios.data.daos.NotificationDao
import com.midazo.notificationios.data.daos.TitleDao
import com.midazo.notificationios.data.model.App
import com.midazo.notificationios.data.model.Notification
import com.midazo.notificationios.data.model.Title

/**
 * Version 2 has to match MIGRATION_1_2's end version, or existing installs cannot open the
 * database.
 */
@Database(entities = [App::class,Notification::class,Title::class], version = 2)
abstract class AppDatabase: RoomDatabase() {
    abstract fun appDao(): AppDao
    abstract fun notificationDao(): NotificationDao
    abstract fun titleDao(): TitleDao
}
