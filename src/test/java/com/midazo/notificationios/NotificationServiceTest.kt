/*
 * Robolectric tests that call NotificationService.onNotificationPosted with hand-built
 * notifications and check what ends up in the database and the companion maps. The post helper
 * builds and posts one notification, then waits for the service's coroutines, so every check reads
 * finished results. The cases cover a messenger chat split into chat and sender, repeated reposts,
 * a blocked app and a package with no stored row.
 */
package com.midazo.notificationios

import android.app.Notification
import android.app.PendingIntent
import android.app.RemoteInput
import android.content.Intent
import android.graphics.drawable.Icon
import android.os.Process
import android.service.notification.StatusBarNotification
import com.midazo.notificationios.data.AppDataBaseImp
import com.midazo.notificationios.data.model.App
import com.midazo.notificationios.service.NotificationService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var service: NotificationService
    private val appDao by lazy { AppDataBaseImp.getAppDao(context) }
    private val notiDao by lazy { AppDataBaseImp.getNoticationDao(context) }

    @Before
    fun setUp() {
        resetDatabase()
        // create() runs onCreate, which assigns the DAOs before the first post.
        service = Robolectric.buildService(NotificationService::class.java).create().get()
    }

    @Test
    fun messengerChatIsStoredWithChatSenderAndReplyInput() = runBlocking {
        appDao.insertApp(App("org.telegram.messenger", "", "Telegram", isMessager = true))
        // Title "Group: Ann" with a reply action. The expected chat is Group and the sender is
        // Ann.
        val sbn = post("org.telegram.messenger", "Group: Ann", "hi", withReply = true)

        val stored = notiDao.getNotiByTitle("Group").awaitValue { it.isNotEmpty() }.single()
        assertEquals("Ann", stored.actor)
        assertEquals("hi", stored.message)
        // groupOfApp holds the notification key, as blockSaveNoti sets it.
        assertEquals(sbn.key, stored.groupOfApp)
        assertEquals(listOf("Group"), AppDataBaseImp.getTitleDao(context).getListTitleOfGroup("org.telegram.messenger")!!.map { it.title })
        // "reply" is the result key given to the RemoteInput in post.
        assertEquals("reply", NotificationService.remoteInputMap[sbn.key]!!.single().resultKey)
        assertNotNull(NotificationService.actionIntentMap[sbn.key])
        assertNotNull(NotificationService.intentMap[sbn.key])
    }

    @Test
    fun repostWithSameTextIsStoredOnce() = runBlocking {
        appDao.insertApp(App("com.mail", "", "Mail"))
        post("com.mail", "Bob", "lunch?")
        // The second post matches the last stored actor and text and is skipped. The third differs
        // and is stored. Newest first, that gives "at noon", then "lunch?".
        post("com.mail", "Bob", "lunch?")
        post("com.mail", "Bob", "at noon")

        assertEquals(listOf("at noon", "lunch?"), appDao.getLastNotiOfApp("com.mail", 4).map { it.message })
    }

    @Test
    fun blockedAppIsCancelledAndLeftOutOfTheList() = runBlocking {
        appDao.insertApp(App("com.spam", "", "Spam").apply { isBlockNoti = true })
        // active = true adds the notification to the shadow's active list, so cancelling it has
        // something to remove.
        val sbn = post("com.spam", "Sale", "50% off", active = true)

        assertTrue(service.activeNotifications.none { it.key == sbn.key })
        // Whatever row the blocked app gets, getAllNoti must leave it out, as in the first
        // DataLayerTest case.
        assertTrue(notiDao.getAllNoti().awaitValue().isEmpty())
    }

    @Test
    fun unknownAppIsStoredWithItsNotification() = runBlocking {
        // No App row exists for this package beforehand. The checks expect one afterwards,
        // unblocked and saving.
        post(context.packageName, "Hello", "first")

        assertEquals(false, appDao.isBlockedNoti(context.packageName))
        assertEquals(true, appDao.isSaveNoti(context.packageName))
        assertEquals("first", appDao.getLastNotiOfApp(context.packageName, 4).single().message)
    }

    private suspend fun post(pkg: String, title: String, text: String, withReply: Boolean = false, active: Boolean = false): StatusBarNotification {
        // One immutable PendingIntent serves as both the content intent and the reply action's
        // intent.
        val intent = PendingIntent.getActivity(context, 0, Intent(), PendingIntent.FLAG_IMMUTABLE)
        val builder = Notification.Builder(context, "chat")
            .setSmallIcon(R.drawable.ic_noti)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(intent)
        if (withReply) {
            builder.addAction(
                Notification.Action.Builder(Icon.createWithResource(context, R.drawable.ic_send), "Reply", intent)
                    .addRemoteInput(RemoteInput.Builder("reply").build()).build()
            )
        }
        // Id 7 with no tag and user 0. The platform builds the key from user, package, id and tag,
        // so every post for one package in a test shares the same key.
        val sbn = StatusBarNotification(pkg, pkg, 7, null, 0, 0, builder.build(), Process.myUserHandle(), null, System.currentTimeMillis())
        if (active) shadowOf(service).addActiveNotification(sbn)
        service.onNotificationPosted(sbn)
        // Waits for the service's work on this notification to end.
        val scope = NotificationService::class.java.getDeclaredField("scope").apply { isAccessible = true }.get(service) as CoroutineScope
        // The scope is read from the private field by reflection. Joining each child of its
        // SupervisorJob waits until the launched work for this post has ended.
        scope.coroutineContext[Job]!!.children.forEach { it.join() }
        return sbn
    }
}
