/*
 * Stateless helpers that convert Intents to and from URI strings and Parcelables to and from byte
 * arrays, save bitmaps as PNG files, and split and format text and timestamps. The typed
 * unmarshall builds on the Parcel overload and recycles the parcel it returns.
 */
package com.midazo.notificationios.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat

object XTools {

    fun convertIntent2String(intent: Intent?): String {
        // A null intent gives an empty string; convertString2Intent reverses this encoding.
        return intent?.toUri(0) ?: ""
    }

    fun convertString2Intent(intent: String?): Intent? {
        // Any parse failure is logged and turned into null rather than thrown.
        return try {
            Intent.parseUri(intent, 0)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * getting byte array from android.os.Parcelable
     *
     * */
    fun marshall(parceable: Parcelable): ByteArray {
        val parcel = Parcel.obtain()
        parceable.writeToParcel(parcel, 0)
        val bytes = parcel.marshall()
        // The byte array is read before recycling, since the parcel goes back to a shared pool.
        parcel.recycle()
        return bytes
    }

    /**
     * reconstructing android.os.Parcelable from byte array
     * @param creator Creator used to build the Parcelable
     * */
    fun <T : Parcelable?> unmarshall(bytes: ByteArray, creator: Parcelable.Creator<T>): T {
        val parcel = unmarshall(bytes)
        val result = creator.createFromParcel(parcel)
        // The parcel arrives already rewound from the overload below and is recycled once the
        // creator has read it.
        parcel.recycle()
        return result
    }

    /**
     * reconstructing android.os.Parcel from byte array
     * */
    fun unmarshall(bytes: ByteArray): Parcel {
        val parcel = Parcel.obtain()
        parcel.unmarshall(bytes, 0, bytes.size)
        // Rewinding is required because unmarshall leaves the position at the end, so reads would
        // otherwise start past the data.
        parcel.setDataPosition(0)
        return parcel
    }

    fun saveIcon(context: Context, bitmap: Bitmap?, type: Int, name: String): String {
        if (bitmap == null) return ""
        // Type 1 or 2 picks a fixed subfolder of the files directory; any other value uses
        // imageNotification.
        val root =
            when (type) {
                1 -> {
                    "${context.filesDir.absolutePath}/iconApp/"
                }
                2 -> {
                    "${context.filesDir.absolutePath}/iconNotification"
                }
                else -> {
                    "${context.filesDir.absolutePath}/imageNotification"
                }
            }
        val file = File(root)
        if (!file.exists()) {
            file.mkdir()
        }
        // Reusing a name overwrites the earlier PNG, since FileOutputStream truncates the file.
        val file2 = File(file, name + ".png")
        try {
            file2.createNewFile()
            FileOutputStream(file2).use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
            return file2.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // An empty path means either a null bitmap or a failed write.
        return ""
    }

    fun getTitle(input: String): String {
        // For "Ann: hi there" the first colon is at 3, giving "Ann"; without a colon the whole
        // trimmed input is the title.
        val index = if (input.indexOf(':') != -1) input.indexOf(':') else input.length
        return input.substring(0, index).trim()
    }

    fun getDescription(input: String): String {
        // Starts after the first colon, so "Ann: hi" gives "hi"; without a colon the result is
        // empty.
        val index = if (input.indexOf(':') != -1) input.indexOf(':') + 1 else input.length
        return input.substring(index).trim()
    }

    fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        if (drawable == null) {
            return null
        } else if (drawable is BitmapDrawable) {
            if (drawable.bitmap != null) {
                return drawable.bitmap
            }
        }
        // Drawables with no intrinsic size get a 1x1 bitmap so createBitmap never sees zero or
        // negative sizes.
        val bitmap: Bitmap = if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
            Bitmap.createBitmap(
                1,
                1,
                Bitmap.Config.ARGB_8888
            ) // Single color bitmap will be created of 1x1 pixel
        } else {
            Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
        }
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        drawable.draw(canvas)
        return bitmap
    }

    fun formatTime(time: Long): String {
        // Integer division by 86,400,000 ms turns both values into UTC day counts, e.g. 90,000,000
        // becomes day 1; the same day shows HH:mm, otherwise the date.
        return if (System.currentTimeMillis() / (1000 * 60 * 60 * 24) == time / (1000 * 60 * 60 * 24)) {
            formatToTime(time)
        } else {
            formatToDate(time)
        }
    }

    fun formatToTime(time: Long): String {
        // Zero is treated as unset and formats as empty.
        if (time == 0L) return ""
        return SimpleDateFormat("HH:mm").format(time)
    }

    fun formatToDate(time: Long): String {
        if (time == 0L) return ""
        return SimpleDateFormat("MM/dd/yyyy").format(time)
    }
}
