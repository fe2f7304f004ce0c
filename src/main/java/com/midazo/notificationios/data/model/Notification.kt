/*
 * Room entity for one stored notification, also Parcelable so it can travel in Intent extras.
 * Several properties map to columns with other names: packageId, Title, Time, readStatus and Id,
 * and queries must use those names. Id is generated when left at 0. groupTitle defaults to the
 * given title, and that value links the row to a Title.
 */
package com.midazo.notificationios.data.model

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

@Parcelize
@Entity
data class Notification(
    var idNoti: Int,
    var key: String,
    @ColumnInfo(name = "packageId") var srcPackage: String,
    @ColumnInfo(name = "Title") var title: String,
    var actor: String?,
    var message: String,
    var category: String?,
    @ColumnInfo(name = "Time") var postedTime: Long,
    var channelId: String?,
    var iconPath: String,
    var imagePath: String,
    @ColumnInfo(name = "readStatus") var isReaded: Boolean,
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "Id") var id: Long = 0,
    var groupTitle: String = title,
    var groupOfApp: String = "",
    var isBlockNoti: Boolean = false,
    var appOfGroup: String? = null,
) : Parcelable
