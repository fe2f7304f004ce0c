/*
 * Lazily builds one Room database for the process and hands out its three DAOs. Every DAO getter
 * goes through getDb, so callers share the same instance, and any version-1 file is upgraded by
 * the migration below on first open.
 */
package com.midazo.notificationios.data

import android.content.Context
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.midazo.notificationios.data.daos.AppDao
import com.midazo.notificationios.data.daos.NotificationDao
import com.midazo.notificationios.data.daos.TitleDao

object AppDataBaseImp {
    private var db: AppDatabase? = null
    /**
     * Moves the schema from version 1 to 2 by renaming the block flag and adding two integer flags
     * that default to 1 and 0.
     */
    val MIGRATION_1_2: Migration = object : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE App RENAME COLUMN blockNoti TO isBlockNoti")
            database.execSQL("ALTER TABLE App ADD COLUMN isSaveNoti INTEGER DEFAULT 1")
            database.execSQL("ALTER TABLE App ADD COLUMN isMessager INTEGER DEFAULT 0")
        }
    }
    private fun getDb(context: Context): AppDatabase {
        if (db == null){
            // Room refuses to open a version-1 file unless a migration to version 2 is registered
            // here.
            db = Room.databaseBuilder(context,AppDatabase::class.java,"prox_database").addMigrations(MIGRATION_1_2)
                .build()
        }
        return db!!
    }

    fun getAppDao(context: Context): AppDao{
        return getDb(context).appDao()
    }

    fun getNoticationDao(context: Context): NotificationDao{
        return getDb(context).notificationDao()
    }

    fun getTitleDao(context: Context): TitleDao{
        return getDb(context).titleDao()
    }
}
