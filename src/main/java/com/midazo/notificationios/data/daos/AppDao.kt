/*
 * Room access to the App table, plus reads of Title and Notification rows selected by package
 * name. The three flag lookups return nullable Booleans, so null means the app has no stored row
 * and false means a stored flag that is off. Each list read is already sorted by its query. The
 * @Update methods find rows by their primary key.
 */
package com.midazo.notificationios.data.daos

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.midazo.notificationios.data.model.App
import com.midazo.notificationios.data.model.Notification
import com.midazo.notificationios.data.model.TitleWithNoti

@Dao
interface AppDao {
    /**
     * The result is LiveData, so observers get a fresh list after each change to the App table.
     * Labels are sorted with SQLite's default binary collation, which puts uppercase letters
     * before lowercase ones.
     */
    @Query("SELECT * FROM App ORDER BY label ASC")
    fun getAllApp(): LiveData<List<App>>

    /**
     * REPLACE deletes any row with the same packageName and inserts the new one, so inserting an
     * app that already exists resets every flag to the values in the given object.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertApp(app: App)

    /**
     * Null when the app is not stored.
     */
    @Query("SELECT isBlockNoti FROM App WHERE packageName = :packageName")
    suspend fun isBlockedNoti(packageName: String): Boolean?

    @Query("SELECT isSaveNoti FROM App WHERE packageName = :packageName")
    suspend fun isSaveNoti(packageName: String): Boolean?

    @Query("SELECT isMessager FROM App WHERE packageName = :packageName")
    suspend fun isMessager(packageName: String): Boolean?

    @Transaction
    @Query("SELECT * FROM Title WHERE packageId = :packageName ORDER BY id ASC")
    suspend fun getTitleWithNotiesOfApp(packageName: String): List<TitleWithNoti>

    /**
     * Rows come newest first by posted time. With limit 4 and only three rows stored at times
     * 1000, 2000 and 3000, all three come back in the order 3000, 2000, 1000.
     */
    @Query("SELECT * FROM Notification WHERE packageId = :packageName ORDER BY Time DESC LIMIT :limit")
    suspend fun getLastNotiOfApp(packageName: String, limit: Int): List<Notification>

    /**
     * Despite its name, this writes back every column of each given row, matched by Id. Rows whose
     * Id is not stored are skipped without an error.
     */
    @Update
    suspend fun readAllNoti(listNoti: List<Notification>)

    @Update
    suspend fun updateApp(app: App)

    @Update
    suspend fun updateAllApp(apps: List<App>)
}
