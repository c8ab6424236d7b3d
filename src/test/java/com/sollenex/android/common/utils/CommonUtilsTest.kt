/*
 * Robolectric tests of the common utilities: AES round trips, the cached device id and MD5, intent
 * builders for extras, image picking and capture, null-aware parcel helpers, and alarm log text.
 * The device id test reads and writes the application's default preferences.
 */
package com.sollenex.android.common.utils

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.provider.OpenableColumns
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class CommonUtilsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aesEncryptsToHexAndDecryptsBackOnlyWithTheKey() {
        val key = "0123456789abcdef"
        val iv = "fedcba9876543210"
        val cipherText = AESCipher.encrypt("one-time secret", key, iv)
        // The regex requires upper-case hex in whole 32-digit groups, one per 16-byte AES block.
        assertTrue(cipherText.matches(Regex("([0-9A-F]{32})+")))
        assertEquals("one-time secret", AESCipher.decrypt(cipherText, key, iv))
        // Decrypting with the wrong key returns null instead of throwing.
        assertNull(AESCipher.decrypt(cipherText, "fedcba9876543210", iv))
    }

    @Test
    fun theDeviceIdIsMadeOnceAndKeptInPreferences() {
        val id = DeviceInfo.generatorId(app)
        // The id is 1, then the upper-cased manufacturer, then the 32 hex digits of an MD5, as
        // getCombinedDeviceId builds it.
        assertTrue(id.matches(Regex("1" + Regex.escape(DeviceInfo.getManufacturer()) + "[0-9a-f]{32}")))
        // The second call returns the value cached in preferences, so it matches even though on
        // API O and later an empty IMEI would hash a fresh random UUID.
        assertEquals(id, DeviceInfo.generatorId(app))
        assertEquals(id, PreferenceManager.getDefaultSharedPreferences(app).getString("new_device_id_v2", null))
        assertEquals("5d41402abc4b2a76b9719d911017c592", MessageDigestUtil.md5("hello"))
    }

    @Test
    fun intentsCarryEachValueTypeUnderItsKey() {
        // alloc stores the value under the key with the extra type of its argument, so 7L reads
        // back through getLongExtra.
        val intent = Intents.alloc(app, CommonUtilsTest::class.java, "long", 7L)
        assertEquals(CommonUtilsTest::class.java.name, intent.component!!.className)
        assertEquals(7L, intent.getLongExtra("long", 0))
        assertEquals(7, Intents.alloc(app, Any::class.java, "int", 7).getIntExtra("int", 0))
        assertTrue(Intents.alloc(app, Any::class.java, "bool", true).getBooleanExtra("bool", false))
        assertEquals("s", Intents.alloc(app, Any::class.java, "text", "s").getStringExtra("text"))
        val bundle = Bundle().apply { putString("k", "v") }
        assertEquals("v", Intents.alloc(app, Any::class.java, "parcel", bundle).getBundleExtra("parcel")!!.getString("k"))
        assertEquals(Intent.ACTION_PICK, Intents.obtainPickImageIntent(app.cacheDir).action)
    }

    @Test
    fun theCaptureIntentHandsTheCameraAContentUriForTheFile() {
        val photo = File(app.cacheDir, "photo.jpg").apply { writeBytes(byteArrayOf(1, 2)) }
        val intent = Intents.obtainCaptureImageIntent(app, photo)
        // The camera gets a content URI rather than a file path, with write permission granted
        // through the intent flag.
        val output = intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("content", output.scheme)
        assertTrue(intent.flags and Intent.FLAG_GRANT_WRITE_URI_PERMISSION != 0)
        app.contentResolver.query(output, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("photo.jpg", it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME)))
            assertEquals(2L, it.getLong(it.getColumnIndex(OpenableColumns.SIZE)))
        }
    }

    @Test
    fun parcelHelpersReadBackWhatTheyWroteNullsIncluded() {
        val parcel = Parcel.obtain()
        // Nulls and values are interleaved, and reads follow the write order exactly; a null reads
        // back as null, not a default.
        ParcelUtils.writeStringToParcel(parcel, null)
        ParcelUtils.writeStringToParcel(parcel, "text")
        ParcelUtils.writeBooleanToParcel(parcel, true)
        ParcelUtils.writeDateToParcel(parcel, null)
        ParcelUtils.writeDateToParcel(parcel, Date(1234L))
        ParcelUtils.writeDoubleToParcel(parcel, null)
        ParcelUtils.writeDoubleToParcel(parcel, 1.5)
        parcel.setDataPosition(0)
        assertNull(ParcelUtils.readStringFromParcel(parcel))
        assertEquals("text", ParcelUtils.readStringFromParcel(parcel))
        assertTrue(ParcelUtils.readBooleanFromParcel(parcel))
        assertNull(ParcelUtils.readDateFromParcel(parcel))
        assertEquals(Date(1234L), ParcelUtils.readDateFromParcel(parcel))
        assertNull(ParcelUtils.readDoubleFromParcel(parcel))
        assertEquals(1.5, ParcelUtils.readDoubleFromParcel(parcel)!!, 0.0)
        // No data remains, so each read used up exactly what its write put in.
        assertFalse(parcel.dataAvail() > 0)
        parcel.recycle()
    }

    @Test
    fun alarmLogJoinsItsFieldsAfterTheLevel() {
        // The expected text has ALARM first, then the tag, business type, error type and detail,
        // each separated by |.
        assertEquals("ALARM|x|API|TIMEOUT|3", LogMsgUtils.getAlarmLog("x", LogMsgUtils.MSG_BUSINESS_TYPE_API, LogMsgUtils.MSG_ERROR_TYPE_TIMEOUT, "3"))
    }
}
