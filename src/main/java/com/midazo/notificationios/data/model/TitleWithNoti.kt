/*
 * Room relation that pairs a Title with the notifications whose groupTitle equals its title text.
 * The match uses only the text, not the package.
 */
package com.midazo.notificationios.data.model

import android.os.Parcelable
import androidx.room.Embedded
import androidx.room.Relation
import kotlinx.parcelize.Parcelize

/**
 * A title (chat) with its notifications, newest first.
 */
@Parcelize
data class TitleWithNoti(
    @Embedded val title: Title,
    @Relation(parentColumn = "title", entityColumn = "groupTitle")
    var listNoties: List<Notification>,
) : Parcelable {
    /**
     * Runs whenever the object is built, whether by Room or by unparceling, so every instance
     * holds its list in descending Id order, which is the reverse of insertion order.
     */
    init {
        listNoties = listNoties.sortedByDescending { it.id }
    }
}
