/*
 * Checks XTools under Robolectric, which supplies the context and bitmaps that saveIcon needs.
 */
package com.midazo.notificationios

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import org.robolectric.RuntimeEnvironment
import com.midazo.notificationios.utils.XTools
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class XToolsTest {
    @Test
    fun splitsMessengerTitleIntoChatAndSender() {
        // Text before the first colon is the title, and the rest after ": " is the description.
        assertEquals("Group", XTools.getTitle("Group: Ann: hi"))
        assertEquals("Ann: hi", XTools.getDescription("Group: Ann: hi"))
        // Without a colon, the trimmed whole string is the title and the description is empty.
        assertEquals("Ann", XTools.getTitle(" Ann "))
        assertEquals("", XTools.getDescription("Ann"))
    }

    @Test
    fun formatsTodayAsTimeAndOtherDaysAsDate() {
        assertEquals(5, XTools.formatTime(System.currentTimeMillis()).length)
        // Today gives 5 characters, and three days after the epoch, a past day, gives 10; zero
        // gives an empty string.
        assertEquals(10, XTools.formatTime(86_400_000L * 3).length)
        assertEquals("", XTools.formatTime(0L))
    }

    @Test
    fun savesAppIconAsPngUnderFiles() {
        val context = RuntimeEnvironment.getApplication()
        val bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        val path = XTools.saveIcon(context, bitmap, 1, "com.example.app")
        // The icon is saved as filesDir/iconApp/<package>.png and decodes back to a bitmap; a null
        // bitmap gives an empty path.
        assertEquals(File(context.filesDir, "iconApp/com.example.app.png").absolutePath, path)
        assertNotNull(BitmapFactory.decodeFile(path))
        assertEquals("", XTools.saveIcon(context, null, 1, "none"))
    }
}
