/*
 * Holds the Room queries for stored notifications. They build the summary feed, list and look up
 * notifications by title or group, insert with replace, and mark notifications read; the list
 * queries return LiveData that re-emits when the table changes.
 */
package com.midazo.notificationios.data.daos

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.midazo.notificationios.data.model.Notification

@Dao
interface NotificationDao {
    /**
     * Because AND binds tighter than OR, the query keeps rows from three cases: for unblocked
     * ordinary apps, the newest row per package; for unblocked messenger apps, the newest row per
     * unblocked title; for rows belonging to an app group, the newest row per group. All results
     * come back newest first.
     */
    @Query("SELECT Notification.* FROM Notification WHERE packageId IN (Select packageName From App WHERE isMessager = 0 And isGroupOfApp = 0 And isBlockNoti = 0)  AND (Notification.Time IN (SELECT MAX(Time) FROM Notification WHERE packageId IN (Select packageName From App WHERE isMessager = 0 And isGroupOfApp = 0) And isBlockNoti = 0 GROUP BY packageId)) OR (packageId IN (SELECT packageName FROM App WHERE isMessager = 1 And isGroupOfApp = 0 And isBlockNoti = 0) AND (Notification.Title IN (Select title From Title WHERE isBlockTitle = 0) AND (Time IN (SELECT MAX(Time) FROM Notification WHERE packageId IN (Select packageName From App WHERE isMessager = 1 And isGroupOfApp = 0)  And isBlockNoti = 0 And Notification.Title IN (Select title From Title WHERE isBlockTitle = 0) GROUP BY title)))) OR (packageId IN (SELECT appOfGroup FROM App WHERE isBlockNoti = 0) AND (Time IN (SELECT MAX(Time) FROM Notification WHERE packageId IN (Select appOfGroup From App WHERE isMessager = 0 Or isGroupOfApp = 0) And isBlockNoti = 0 GROUP BY appOfGroup))) ORDER BY Notification.Time DESC")
    fun getAllNoti(): LiveData<List<Notification>>

    /**
     * A higher id means a later insert, so the newest notifications of that title come first.
     */
    @Query("SELECT * FROM Notification WHERE groupTitle = :title ORDER BY id DESC")
    fun getNotiByTitle(title: String): LiveData<List<Notification>>

    /**
     * Returns null when the group has no notifications yet.
     */
    @Query("SELECT * FROM Notification WHERE groupOfApp = :key ORDER BY id DESC LIMIT 1")
    suspend fun getLastNotiOfGroup(key: String): Notification?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertNoti(noti: Notification)

    /**
     * Marks every notification under the title as read, whatever its current status.
     */
    @Query("UPDATE Notification SET readStatus = 1 Where groupTitle = :title")
    suspend fun readNotiesByTitle(title: String)

    @Query("UPDATE Notification SET readStatus = 1 Where Id IN (:listId)")
    suspend fun readListNoties(listId: List<Long>)
}
