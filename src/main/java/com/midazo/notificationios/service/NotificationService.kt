/*
 * Notification listener that launches one coroutine per posted notification on an IO scope and
 * runs NotificationPostedBlock with the three DAOs. blockSaveNoti cancels blocked notifications,
 * skips reposts and stores the rest along with their chat titles. The DAOs are assigned in
 * onCreate before any post is handled, and onDestroy cancels the scope. The companion maps, keyed
 * by notification key, keep the content intent and the first reply action's inputs and intent so
 * screens can reply later.
 */
package com.midazo.notificationios.service

import android.app.PendingIntent
import android.app.RemoteInput
import android.graphics.Bitmap
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import androidx.core.app.NotificationCompat
import com.midazo.notificationios.data.AppDataBaseImp
import com.midazo.notificationios.data.daos.AppDao
import com.midazo.notificationios.data.daos.NotificationDao
import com.midazo.notificationios.data.daos.TitleDao
import com.midazo.notificationios.data.model.Notification
import com.midazo.notificationios.data.model.Title
import com.midazo.notificationios.utils.XTools
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Receives every posted notification once the user grants notification access, and blocks or
 * stores it as its app is set.
 */
class NotificationService : NotificationListenerService() {

    /**
     * SupervisorJob keeps a failure in one notification's coroutine from cancelling the others.
     * NotificationServiceTest reads this field by reflection and joins its children.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * All three lateinit DAOs are assigned in onCreate. A post handled before that would throw
     * when the DAOs are read.
     */
    private lateinit var appDao: AppDao
    private lateinit var notiDao: NotificationDao
    private lateinit var titleDao: TitleDao

    override fun onCreate() {
        super.onCreate()
        appDao = AppDataBaseImp.getAppDao(this)
        notiDao = AppDataBaseImp.getNoticationDao(this)
        titleDao = AppDataBaseImp.getTitleDao(this)
    }

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        // The callback returns at once. Several posts can be processed at the same time on the IO
        // dispatcher.
        scope.launch {
            // this@NotificationService is passed as the Context, and this is the launched
            // coroutine's scope.
            NotificationPostedBlock(this@NotificationService, appDao, sbn, notiDao, titleDao).execute(this)
        }
    }

    override fun onDestroy() {
        // Cancels every launched child, so saves still in progress stop when the service is
        // destroyed.
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Order of work: cancel the notification if the app is blocked, stop if saving is off, drop
     * notifications with no title or text, keep the reply and open intents, split messenger
     * titles, skip a repeat of the last row, then save images, insert the row and add the title if
     * it is new.
     */
    suspend fun blockSaveNoti(
        isBlock: Boolean,
        sbn: StatusBarNotification,
        isSave: Boolean,
        notiDao: NotificationDao,
        titleDao: TitleDao
    ) {
        // Cancelling comes before the save check, so a blocked app's notification is removed even
        // when it is not stored.
        if (isBlock) cancelNotification(sbn.key)
        if (!isSave) return
        val notification = sbn.notification
        val extras = notification.extras
        val fullTitle = extras.getCharSequence(NotificationCompat.EXTRA_TITLE)?.toString() ?: ""
        val text = extras.getCharSequence(NotificationCompat.EXTRA_TEXT)?.toString() ?: ""
        // When both title and text are empty, nothing is stored and no intents are kept.
        if (fullTitle.isEmpty() && text.isEmpty()) return

        // The maps are filled before the repeat check, so a repost with the same text still
        // refreshes the intents kept for its key.
        notification.contentIntent?.let { intentMap[sbn.key] = it }
        // Only the first action that has remote inputs is kept. Without such an action, the reply
        // maps are left as they were for this key.
        notification.actions?.firstOrNull { !it.remoteInputs.isNullOrEmpty() }?.let {
            remoteInputMap[sbn.key] = it.remoteInputs.toList()
            actionIntentMap[sbn.key] = it.actionIntent
        }

        // A messenger title "Group: Ann" is the chat "Group" and the sender "Ann".
        val isMessager = appDao.isMessager(sbn.packageName) == true
        // If the sender part is empty, the chat title is used as the actor. For apps that are not
        // messengers, the full title serves as both title and actor.
        val title = if (isMessager) XTools.getTitle(fullTitle) else fullTitle
        val actor = if (isMessager) XTools.getDescription(fullTitle).ifEmpty { title } else fullTitle
        // The lookup blocks hold a continuation in this coroutine's context; none resumes it.
        val continuation = Continuation<Any?>(coroutineContext) {}
        // The result, which may be null, is compared with the new text and actor below.
        val last = if (isMessager) {
            OnSaveBlock1(this, sbn, continuation, titleDao, notiDao).execute()
        } else {
            OnSaveBlock2(this, sbn, continuation, titleDao, notiDao).execute()
        }
        // A repost with the same text and actor as that row is skipped. For example, posting Bob
        // "lunch?" twice and then Bob "at noon" stores two rows.
        if (last != null && last.message == text && last.actor == actor) return

        // The large icon is used when present, otherwise the small icon. Its drawable is loaded
        // with the service as Context and saved under the package name. The picture extra is saved
        // under the package name plus the post time.
        val icon = notification.getLargeIcon() ?: notification.smallIcon
        val iconPath = XTools.saveIcon(this, XTools.drawableToBitmap(icon?.loadDrawable(this)), 2, sbn.packageName)
        val picture = extras.getParcelable<Bitmap>(NotificationCompat.EXTRA_PICTURE)
        val imagePath = XTools.saveIcon(this, picture, 3, "${sbn.packageName}_${sbn.postTime}")
        // The row is stored unread. groupTitle is the chat title, so TitleWithNoti finds it.
        // groupOfApp holds the notification key, and isBlockNoti records whether the notification
        // was cancelled.
        notiDao.insertNoti(
            Notification(
                sbn.id, sbn.key, sbn.packageName, title, actor, text, notification.category,
                sbn.postTime, NotificationCompat.getChannelId(notification), iconPath, imagePath, false,
                groupTitle = title, groupOfApp = sbn.key, isBlockNoti = isBlock
            )
        )
        // Titles are matched by exact text within this package. A null list counts as empty, so an
        // app's first saved post creates its title.
        if (titleDao.getListTitleOfGroup(sbn.packageName).orEmpty().none { it.title == title }) {
            titleDao.insertTitle(Title(title, sbn.packageName))
        }
    }

    companion object {
        /**
         * The maps live in the companion so activities can reach them, and they are written from
         * IO threads. Keys are StatusBarNotification.key, the same value stored in each row's key
         * column.
         */
        val remoteInputMap = ConcurrentHashMap<String, List<RemoteInput>>()
        val actionIntentMap = ConcurrentHashMap<String, PendingIntent>()
        val intentMap = ConcurrentHashMap<String, PendingIntent>()
    }
}
