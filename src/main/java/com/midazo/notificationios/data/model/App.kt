/*
 * Room entity and Parcelable that holds one app's settings, keyed by package name. The primary
 * constructor maps every column. The @Ignore constructor fills in defaults for newly added apps.
 * The isMessager and isSaveNoti properties wrap the two nullable columns so that callers always
 * get a plain Boolean.
 */
package com.midazo.notificationios.data.model

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

/**
 * isMessager and isSaveNoti are nullable columns, as MIGRATION_1_2 adds them; the app reads them
 * as Boolean through the properties below.
 */
@Parcelize
@Entity
data class App(
    @PrimaryKey var packageName: String,
    var iconPath: String,
    var label: String,
    var isIsSystemApp: Boolean,
    var isActive: Boolean,
    @ColumnInfo(name = "isMessager") var messagerColumn: Boolean?,
    var isBlockNoti: Boolean,
    @ColumnInfo(name = "isSaveNoti") var saveNotiColumn: Boolean?,
    var isGroupOfApp: Boolean,
    var appOfGroup: String?,
) : Parcelable {
    /**
     * Room ignores this constructor. For example, App("p", "", "L") gives an active app that is
     * not a system app or messenger, is not blocked, saves notifications, is not a group and has
     * no appOfGroup.
     */
    @Ignore
    constructor(
        packageName: String,
        iconPath: String,
        label: String,
        isIsSystemApp: Boolean = false,
        isActive: Boolean = true,
        isMessager: Boolean = false,
    ) : this(packageName, iconPath, label, isIsSystemApp, isActive, isMessager, false, true, false, null)

    /**
     * A null column reads as false. The setter always writes a non-null value, so every later read
     * returns exactly what was set.
     */
    var isMessager: Boolean
        get() = messagerColumn ?: false
        set(value) {
            messagerColumn = value
        }

    /**
     * A null column reads as true, so an app with no stored choice keeps saving. DataLayerTest
     * checks this for a row migrated from version 1.
     */
    var isSaveNoti: Boolean
        get() = saveNotiColumn ?: true
        set(value) {
            saveNotiColumn = value
        }
}
