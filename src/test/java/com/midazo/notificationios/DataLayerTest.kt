/*
 * Robolectric tests of the Room layer, run against the database file after resetDatabase before
 * each test. They check the latest-notification query across a plain app, a messenger and a
 * blocked app. They check that readListNoties marks exactly the rows it is given. They also check
 * that a hand-built version 1 file opens with its rows kept and the new flags reading as their
 * defaults.
 */
package com.midazo.notificationios

import android.database.sqlite.SQLiteDatabase
import com.midazo.notificationios.data.AppDataBaseImp
import com.midazo.notificationios.data.model.App
import com.midazo.notificationios.data.model.Title
import com.midazo.notificationios.ui.main.MainViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = resetDatabase()

    /**
     * Expected result: com.plain contributes only "new" at 2000. The messenger contributes "a2" at
     * 4000 for Chat A and nothing for Chat B, whose title is blocked. The blocked app contributes
     * nothing. So the list is a2 then new.
     */
    @Test
    fun allNotiGivesLatestPerPlainAppAndPerUnblockedChatAndNoneForBlockedApp() = runBlocking {
        val appDao = AppDataBaseImp.getAppDao(context)
        val notiDao = AppDataBaseImp.getNoticationDao(context)
        val titleDao = AppDataBaseImp.getTitleDao(context)
        appDao.insertApp(App("com.plain", "", "Plain"))
        appDao.insertApp(App("org.telegram", "", "Telegram", isMessager = true))
        // The secondary constructor has no block parameter, so apply sets the flag afterwards.
        appDao.insertApp(App("com.blocked", "", "Blocked").apply { isBlockNoti = true })
        titleDao.insertTitle(Title("Chat A", "org.telegram"))
        titleDao.insertTitle(Title("Chat B", "org.telegram", isBlockTitle = true))
        notiDao.insertNoti(notification("com.plain", "Mail", "old", 1000))
        notiDao.insertNoti(notification("com.plain", "Mail", "new", 2000))
        notiDao.insertNoti(notification("org.telegram", "Chat A", "a1", 3000))
        notiDao.insertNoti(notification("org.telegram", "Chat A", "a2", 4000))
        notiDao.insertNoti(notification("org.telegram", "Chat B", "b1", 5000))
        notiDao.insertNoti(notification("com.blocked", "Ad", "x", 6000))

        val latest = notiDao.getAllNoti().awaitValue()
        assertEquals(listOf("a2", "new"), latest.map { it.message })
        assertEquals(true, appDao.isBlockedNoti("com.blocked"))
        // com.unknown has no row, so the query returns null rather than false.
        assertNull(appDao.isBlockedNoti("com.unknown"))
        assertNull(appDao.isSaveNoti("com.unknown"))
    }

    @Test
    fun readListNotiesMarksExactlyTheGivenRows() = runBlocking {
        val notiDao = AppDataBaseImp.getNoticationDao(context)
        // Three rows at 1000, 2000 and 3000 with messages m1000, m2000 and m3000.
        listOf(1000L, 2000L, 3000L).forEach { notiDao.insertNoti(notification("com.plain", "Mail", "m$it", it)) }
        // Limit 4 is more than the three rows, so all of them come back, newest first.
        val rows = AppDataBaseImp.getAppDao(context).getLastNotiOfApp("com.plain", 4)
        assertEquals(listOf(3000L, 2000L, 1000L), rows.map { it.postedTime })

        val viewModel = MainViewModel()
        viewModel.init(context)
        // take(2) passes the rows at 3000 and 2000, so the row at 1000 must stay unread.
        viewModel.readListNoties(rows.take(2))

        // The predicate waits for the asynchronous update. The expected true, true, false puts the
        // two newest rows first.
        val read = notiDao.getNotiByTitle("Mail").awaitValue { list -> list.count { it.isReaded } > 0 }
        assertEquals(listOf(true, true, false), read.map { it.isReaded })
    }

    @Test
    fun versionOneDatabaseIsMigratedKeepingItsRows() = runBlocking {
        // Builds a version 1 file by hand. Its App table has blockNoti but no isBlockNoti,
        // isMessager or isSaveNoti columns. The assertions expect a stored blockNoti of 1 to read
        // back as isBlockNoti true after AppDataBaseImp opens the file.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("prox_database").apply { parentFile!!.mkdirs() }, null).use { db ->
            db.execSQL("CREATE TABLE `App` (`packageName` TEXT NOT NULL, `iconPath` TEXT NOT NULL, `label` TEXT NOT NULL, `isIsSystemApp` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `blockNoti` INTEGER NOT NULL, `isGroupOfApp` INTEGER NOT NULL, `appOfGroup` TEXT, PRIMARY KEY(`packageName`))")
            db.execSQL("CREATE TABLE `Notification` (`idNoti` INTEGER NOT NULL, `key` TEXT NOT NULL, `packageId` TEXT NOT NULL, `Title` TEXT NOT NULL, `actor` TEXT, `message` TEXT NOT NULL, `category` TEXT, `Time` INTEGER NOT NULL, `channelId` TEXT, `iconPath` TEXT NOT NULL, `imagePath` TEXT NOT NULL, `readStatus` INTEGER NOT NULL, `Id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupTitle` TEXT NOT NULL, `groupOfApp` TEXT NOT NULL, `isBlockNoti` INTEGER NOT NULL, `appOfGroup` TEXT)")
            db.execSQL("CREATE TABLE `Title` (`title` TEXT NOT NULL, `packageId` TEXT NOT NULL, `isBlockTitle` INTEGER NOT NULL, `displayInStatusBar` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
            // One app row is inserted with blockNoti bound to 1.
            db.execSQL("INSERT INTO App VALUES (?, ?, ?, 0, 1, ?, 0, NULL)", arrayOf("com.old", "", "Old", 1))
            // Sets SQLite's user_version to 1, which is the version Room compares when it opens
            // the file.
            db.version = 1
        }

        val appDao = AppDataBaseImp.getAppDao(context)
        assertEquals(true, appDao.isBlockedNoti("com.old"))
        // isSaveNoti has no column in version 1, so true here comes from the migrated value or the
        // null fallback. isMessager likewise reads false below.
        assertEquals(true, appDao.isSaveNoti("com.old"))
        val app = appDao.getAllApp().awaitValue().single()
        assertEquals("Old", app.label)
        assertEquals(false, app.isMessager)
    }
}
