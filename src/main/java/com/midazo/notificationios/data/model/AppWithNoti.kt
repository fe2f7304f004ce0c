/*
 * Parcelable bundle of one app, its latest notifications and its titles, sent as a single Intent
 * extra.
 */
package com.midazo.notificationios.data.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AppWithNoti(
    val app: App,
    val listLastNoties: List<Notification>,
    val listTitle: List<TitleWithNoti>,
) : Parcelable
