/*
 * Robolectric tests of the screens: splash, intro, both main tabs, the app menu, the title and
 * conversation screens, and the app list, each run after resetDatabase. Helpers seed apps,
 * notifications and titles directly through the DAOs, lay out RecyclerViews so rows exist, poll
 * for started activities and register fake launcher entries. Most checks use waitFor because
 * database work finishes off the main thread.
 */
package com.midazo.notificationios

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.IncrementalStatesInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.os.Process
import android.os.UserHandle
import android.provider.Settings
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.midazo.notificationios.data.AppDataBaseImp
import com.midazo.notificationios.data.model.App
import com.midazo.notificationios.data.model.AppWithNoti
import com.midazo.notificationios.data.model.Title
import com.midazo.notificationios.service.NotificationService
import com.midazo.notificationios.ui.intro.IntroActivity
import com.midazo.notificationios.ui.main.MainActivity
import com.midazo.notificationios.ui.main.MainViewModel
import com.midazo.notificationios.ui.noti.ListNotiActivity
import com.midazo.notificationios.ui.setting.ListAppActivity
import com.midazo.notificationios.ui.splash.SplashActivity
import com.midazo.notificationios.ui.title.ListTitleActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private val context = RuntimeEnvironment.getApplication()
    private val appDao by lazy { AppDataBaseImp.getAppDao(context) }
    private val notiDao by lazy { AppDataBaseImp.getNoticationDao(context) }
    /**
     * Preferences file where the splash screen's first-install flag is stored.
     */
    private val prefs by lazy { context.getSharedPreferences("prox_noti", Context.MODE_PRIVATE) }

    @Before
    fun setUp() = resetDatabase()

    @Test
    fun firstLaunchImportsLauncherAppsAndIntroOpensSettingsThenMain() {
        // Two launcher entries, which the first launch is expected to import as App rows.
        addLauncherActivity("org.telegram.messenger")
        addLauncherActivity("com.example.notes")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The first launch goes to the intro screen.
        assertEquals(IntroActivity::class.java.name, nextStarted(splash).component!!.className)

        val apps = appDao.getAllApp().awaitValue()
        // Expected in getAllApp's label order, with only the messenger package having isMessager
        // true.
        assertEquals(listOf("com.example.notes" to false, "org.telegram.messenger" to true), apps.map { it.packageName to it.isMessager })
        // The import is also expected to write each app's icon under filesDir/iconApp.
        assertTrue(File(context.filesDir, "iconApp/org.telegram.messenger.png").exists())

        val intro = Robolectric.buildActivity(IntroActivity::class.java).setup().get()
        intro.findViewById<View>(R.id.btn_intro_start).performClick()
        // The intro starts two activities in one call, so both are read and compared as a set of
        // class names or actions.
        val started = listOf(nextStarted(intro), nextStarted(intro)).map { it.component?.className ?: it.action }
        assertEquals(setOf(MainActivity::class.java.name, Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), started.toSet())
    }

    @Test
    fun laterLaunchOpensMain() {
        // commit writes synchronously, before the splash activity is built.
        prefs.edit().putBoolean(SplashActivity.KEY_FIRST_INSTALL, false).commit()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, nextStarted(splash).component!!.className)
    }

    @Test
    fun savedTabListsAppsWithNotificationsAndBellBlocks() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val empty = main.findViewById<TextView>(R.id.txt_save_empty)
        // With an empty database, the empty text becomes visible once loading ends.
        waitFor { empty.visibility == View.VISIBLE }

        seed("com.mail", "Mail", "Bob" to "lunch?")
        val list = main.findViewById<RecyclerView>(R.id.rv_app_with_noti)
        val row = list.row(0)
        assertEquals(View.GONE, empty.visibility)
        assertEquals("Mail", row.findViewById<TextView>(R.id._app_label).text)
        // The last-notification row joins sender and message with " : ".
        assertEquals("Bob : lunch?", row.findViewById<RecyclerView>(R.id._app_last_noti).row(0).findViewById<TextView>(R.id._last_noti_content).text)

        // Tapping the bell is expected to block the app.
        row.findViewById<View>(R.id._app_noti).performClick()
        waitFor { runBlocking { appDao.isBlockedNoti("com.mail") } == true }

        main.findViewById<View>(R.id.btn_save_add_app).performClick()
        // The add-app button opens the app list with type 2.
        assertEquals(2, nextStarted(main).getIntExtra("type_listapp", 0))
    }

    @Test
    fun savedTabOutlivesItsViewBeingDestroyed() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val saved = main.supportFragmentManager.findFragmentByTag("saved")!!
        // Detaching destroys the fragment's view while the fragment and the activity's view model
        // stay alive.
        fun attach(attached: Boolean) = main.supportFragmentManager.beginTransaction()
            .apply { if (attached) attach(saved) else detach(saved) }.commitNow()
        attach(false)
        attach(true) // resuming asks for a native ad again; its failure arrives after the next detach
        attach(false)

        seed("com.mail", "Mail", "Bob" to "lunch?")
        // The data arrives while the view is detached. After reattaching, the new view must show
        // it from the view model.
        waitFor { ViewModelProvider(main).get(MainViewModel::class.java).appWithNoties.value?.size == 1 }
        attach(true)
        assertEquals("Mail", main.findViewById<RecyclerView>(R.id.rv_app_with_noti).row(0).findViewById<TextView>(R.id._app_label).text)
    }

    @Test
    fun appMenuItemsDoWhatTheySay() {
        seed("com.mail", "Mail", "Bob" to "lunch?")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Each item click dismisses the sheet, so the sheet is reopened before every tap.
        fun menuItem(position: Int) {
            main.findViewById<RecyclerView>(R.id.rv_app_with_noti).row(0).findViewById<View>(R.id._app_more).performClick()
            ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_more).row(position).performClick()
        }

        // Positions follow showBottomSheet: 0 reads all, 1 toggles block, 2 stops saving and 3
        // opens the app list with type 1.
        menuItem(0)
        waitFor { runBlocking { appDao.getLastNotiOfApp("com.mail", 4) }.all { it.isReaded } }
        menuItem(1)
        waitFor { runBlocking { appDao.isBlockedNoti("com.mail") } == true }
        menuItem(2)
        waitFor { runBlocking { appDao.isSaveNoti("com.mail") } == false }
        menuItem(3)
        assertEquals(1, nextStarted(main).getIntExtra("type_listapp", 0))
    }

    @Test
    fun detailListsTheAppsTitlesAndOpensAConversation() {
        seed("com.mail", "Mail", "Bob" to "lunch?", "Ann" to "hi")
        // Same AppWithNoti shape the detail screen receives under the main2detail key.
        val appWithNoti = runBlocking {
            AppWithNoti(appDao.getAllApp().awaitValue().single(), appDao.getLastNotiOfApp("com.mail", 4), appDao.getTitleWithNotiesOfApp("com.mail"))
        }
        val intent = Intent(context, ListTitleActivity::class.java).putExtra("main2detail", appWithNoti)
        val detail = Robolectric.buildActivity(ListTitleActivity::class.java, intent).setup().get()

        assertEquals("Mail", detail.findViewById<TextView>(R.id.txt_tb_detail_label).text)
        val titles = detail.findViewById<RecyclerView>(R.id.rv_detail_title)
        // Titles come in id order, Bob then Ann, so row 1 is Ann.
        assertEquals("Ann", titles.row(1).findViewById<TextView>(R.id._title_name).text)
        titles.row(0).performClick()
        // Tapping a row passes its TitleWithNoti under title2noti.
        assertEquals("Bob", nextStarted(detail).getParcelableExtra<com.midazo.notificationios.data.model.TitleWithNoti>("title2noti")!!.title.title)
    }

    @Test
    fun conversationShowsItsRowsMarksThemReadAndHidesInputWithoutReply() {
        seed("com.mail", "Mail", "Bob" to "one", "Bob" to "two")
        val conversation = openConversation("com.mail")

        // Row 0 shows "two" because TitleWithNoti sorts newest first by id.
        assertEquals("two", conversation.findViewById<RecyclerView>(R.id.rv_list_noti).row(0).findViewById<TextView>(R.id._noti_message).text)
        waitFor { runBlocking { appDao.getLastNotiOfApp("com.mail", 4) }.all { it.isReaded } }
        // No reply input is held for this key, so the input field is hidden.
        assertEquals(View.GONE, conversation.findViewById<View>(R.id.edt_chat_input).visibility)
    }

    @Test
    fun conversationSendsReplyThroughHeldInputAndStoresIt() {
        seed("org.telegram.messenger", "Telegram", "Group" to "hi")
        val key = runBlocking { appDao.getLastNotiOfApp("org.telegram.messenger", 1) }.single().key
        // Mutable, so RemoteInput results can be filled into the intent when it is sent.
        val reply = android.app.PendingIntent.getBroadcast(context, 0, Intent("reply"), android.app.PendingIntent.FLAG_MUTABLE)
        // Holds a reply input and action under this key, as the service does after a post with a
        // reply action.
        NotificationService.remoteInputMap[key] = listOf(android.app.RemoteInput.Builder("text").build())
        NotificationService.actionIntentMap[key] = reply
        val conversation = openConversation("org.telegram.messenger")

        conversation.findViewById<TextView>(R.id.edt_chat_input).text = "on my way"
        conversation.findViewById<View>(R.id.imgBtnSend).performClick()
        // Sending is expected to store the reply as a row with actor "You".
        waitFor { runBlocking { appDao.getLastNotiOfApp("org.telegram.messenger", 4) }.any { it.actor == "You" && it.message == "on my way" } }
        val sent = shadowOf(context).broadcastIntents.single { it.action == "reply" }
        // The broadcast carries the typed text under the input's result key "text".
        assertEquals("on my way", android.app.RemoteInput.getResultsFromIntent(sent).getCharSequence("text"))
    }

    @Test
    fun messagesTabReadsAllChatsAndAddsMessengerApps() {
        // Inserted first as a messenger. seed then finds the row and keeps its flag.
        runBlocking { appDao.insertApp(App("org.telegram.messenger", "", "Telegram", isMessager = true)) }
        seed("org.telegram.messenger", "Telegram", "Group" to "a", "Friend" to "b")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TabLayout>(R.id.tab_main).getTabAt(1)!!.select()
        val chats = ViewModelProvider(main).get(MainViewModel::class.java).listChats
        // The two titles, Group and Friend, become two chats.
        waitFor { chats.value?.size == 2 }

        main.findViewById<View>(R.id.btn_list_title_read_all).performClick()
        waitFor { runBlocking { appDao.getLastNotiOfApp("org.telegram.messenger", 4) }.all { it.isReaded } }

        main.findViewById<View>(R.id.btn_list_title_add_app).performClick()
        // Add-app on this tab opens the app list with type 3.
        assertEquals(3, nextStarted(main).getIntExtra("type_listapp", 0))
    }

    @Test
    fun appListTopSwitchSetsTheFlagForEveryApp() {
        seed("com.mail", "Mail", "Bob" to "x")
        seed("com.news", "News", "Today" to "y")
        val intent = Intent(context, ListAppActivity::class.java).putExtra("type_listapp", 1)
        val list = Robolectric.buildActivity(ListAppActivity::class.java, intent).setup().get()
        assertEquals("Block Notification", list.findViewById<TextView>(R.id.txt_tb_app_label).text)
        // Waits until row 1 is laid out, so both apps are listed before the switch is used.
        list.findViewById<RecyclerView>(R.id.rv_app).row(1)

        list.findViewById<Switch>(R.id.switch_app_all_app).performClick()
        // With type 1, the top switch is expected to block both apps.
        waitFor { runBlocking { appDao.isBlockedNoti("com.mail") == true && appDao.isBlockedNoti("com.news") == true } }
    }

    /** Stores an app (unless stored) with one notification and title per chat, oldest first. */
    private fun seed(pkg: String, label: String, vararg chats: Pair<String, String>) = runBlocking {
        // isSaveNoti returns null only when there is no row, so an app already stored with other
        // flags is kept.
        if (appDao.isSaveNoti(pkg) == null) appDao.insertApp(App(pkg, "", label))
        chats.forEachIndexed { index, (title, message) ->
            notiDao.insertNoti(notification(pkg, title, message, System.currentTimeMillis() + index))
            // Adds a title only when the package has none with that text.
            if (AppDataBaseImp.getTitleDao(context).getListTitleOfGroup(pkg)!!.none { it.title == title }) {
                AppDataBaseImp.getTitleDao(context).insertTitle(Title(title, pkg))
            }
        }
    }

    private fun openConversation(pkg: String): ListNotiActivity {
        val title = runBlocking { appDao.getTitleWithNotiesOfApp(pkg) }.first()
        val intent = Intent(context, ListNotiActivity::class.java).putExtra("title2noti", title)
        return Robolectric.buildActivity(ListNotiActivity::class.java, intent).setup().get()
    }

    /**
     * Polls until the shadow has recorded a started activity. Each call consumes one intent.
     */
    private fun nextStarted(activity: Activity): Intent {
        var intent: Intent? = null
        waitFor { shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    /**
     * Rows exist only after layout, so the list is measured 1080 wide and up to 1920 tall and laid
     * out until the row's holder appears.
     */
    private fun RecyclerView.row(position: Int): View {
        waitFor {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
            layout(0, 0, 1080, measuredHeight)
            findViewHolderForAdapterPosition(position) != null
        }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun addLauncherActivity(pkg: String) {
        val info = ActivityInfo().apply {
            packageName = pkg
            name = "$pkg.Main"
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        }
        val internal = LauncherActivityInfoInternal(info, IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle())
        // LauncherActivityInfo has no public constructor for this, so it is called through
        // ReflectionHelpers.
        val launcherInfo = ReflectionHelpers.callConstructor(
            LauncherActivityInfo::class.java,
            ClassParameter.from(Context::class.java, context),
            ClassParameter.from(LauncherActivityInfoInternal::class.java, internal)
        )
        // Registers the entry with the shadow LauncherApps, so queries for launcher activities
        // return it.
        shadowOf(context.getSystemService(LauncherApps::class.java)).addActivity(Process.myUserHandle(), launcherInfo)
    }
}
