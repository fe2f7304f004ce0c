/*
 * Handles one posted notification by querying the app's block and save flags concurrently on the
 * IO dispatcher, then passing them to the service's blockSaveNoti. If either flag is missing, it
 * launches a coroutine that records the app's label and saved icon as an App row. It also applies
 * defaults of not blocked and saved.
 */
package com.midazo.notificationios.service

import android.service.notification.StatusBarNotification
import com.midazo.notificationios.data.daos.AppDao
import com.midazo.notificationios.data.daos.NotificationDao
import com.midazo.notificationios.data.daos.TitleDao
import com.midazo.notificationios.data.model.App
import com.midazo.notificationios.utils.XTools
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal class NotificationPostedBlock(
    private val service: NotificationService,
    private val appDao: AppDao,
    private val sbn: StatusBarNotification,
    private val notiDao: NotificationDao,
    private val titleDao: TitleDao,
) {
    /**
     * Both queries start before either is awaited, so they run in parallel.
     */
    suspend fun execute(scope: CoroutineScope) {
        // get is block and is save
        val isBlock = scope.async(Dispatchers.IO) {
            appDao.isBlockedNoti(sbn.packageName)
        }
        val isSave = scope.async(Dispatchers.IO) {
            appDao.isSaveNoti(sbn.packageName)
        }

        // block and save is set
        if (isBlock.await() != null && isSave.await() != null) {
            // Awaiting a completed Deferred again returns the same value without rerunning the
            // query, and the null check above makes the non-null assertions hold.
            service.blockSaveNoti(isBlock.await()!!, sbn, isSave.await()!!, notiDao, titleDao)
        } else {
            // need add to db
            // get icon app and name
            scope.launch {
                val applicationInfo = service.packageManager.getApplicationInfo(sbn.packageName, 0)
                val appName = applicationInfo.loadLabel(service.packageManager).toString()
                val icon = applicationInfo.loadIcon(service.packageManager)
                val appPath = XTools.saveIcon(service.applicationContext, XTools.drawableToBitmap(icon), 1, sbn.packageName)
                val app = App(
                    sbn.packageName,
                    appPath,
                    appName
                )
                appDao.insertApp(app)
            }
            // This call does not wait for the launched insert, so the App row may not exist yet.
            service.blockSaveNoti(false, sbn, true, notiDao, titleDao)
        }
    }
}
