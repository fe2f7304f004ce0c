/*
 * Room entity for one title (chat) of an app, with its package kept in the packageId column. Id is
 * generated when left at 0. A new title is not blocked and is shown in the status bar.
 */
package com.midazo.notificationios.data.model

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

@Parcelize
@Entity
data class Title(
    var title: String,
    @ColumnInfo(name = "packageId") var packageName: String,
    var isBlockTitle: Boolean = false,
    var displayInStatusBar: Boolean = true,
    @PrimaryKey(autoGenerate = true) var id: Long = 0,
) : Parcelable
