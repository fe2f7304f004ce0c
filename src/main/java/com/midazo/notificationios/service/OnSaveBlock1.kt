package com.midazo.notificationios.service

import android.service.notification.StatusBarNotification
import com.midazo.notificationios.data.daos.NotificationDao
import com.midazo.notificationios.data.daos.TitleDao
import com.midazo.notificationios.data.model.Notification
import kotlin.coroutines.Continuation

internal class OnSaveBlock1(
    private val service: NotificationService,
    private val sbn: StatusBarNotification,
    private val continuation: Continuation<*>,
    private val titleDao: TitleDao,
    private val notiDao: NotificationDao,
) {
    /**
     * Looks up the latest stored notification of the group keyed by this notification's key.
     */
    suspend fun execute(): Notification? {
        return notiDao.getLastNotiOfGroup(sbn.key)
    }
}
