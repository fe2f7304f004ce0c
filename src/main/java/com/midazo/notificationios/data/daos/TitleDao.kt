/*
 * Runs the Room queries that read and store notification titles, which other screens use to group
 * and filter notifications.
 */
package com.midazo.notificationios.data.daos

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.midazo.notificationios.data.model.Title

@Dao
interface TitleDao {
    /**
     * Only titles flagged for the status bar are returned, oldest insert first.
     */
    @Query("SELECT * FROM Title Where displayInStatusBar = 1 ORDER BY id Asc")
    suspend fun getAllTitle(): List<Title>?

    @Query("SELECT * FROM Title Where packageId = :packageName ORDER BY id Asc")
    suspend fun getListTitleOfGroup(packageName: String): List<Title>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTitle(title: Title)
}
