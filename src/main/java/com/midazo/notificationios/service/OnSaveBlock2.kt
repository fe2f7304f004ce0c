package com.midazo.notificationios.service

import android.service.notification.StatusBarNotification
import com.midazo.notificationios.data.daos.NotificationDao
import com.midazo.notificationios.data.daos.TitleDao
import kotlin.coroutines.Continuation

internal class OnSaveBlock2(
    private val service: NotificationService,
    private val sbn: StatusBarNotification,
    private val continuation: Continuation<*>,
    private val titleDao: TitleDao,
    private val notiDao: NotificationDao,
) {
    /**
     * Looks up the latest stored notification of the group keyed by this notification's key;
     * result is untyped.
     */
    suspend fun execute(): Any? {
        return notiDao.getLastNotiOfGroup(sbn.key)
    }
}
