/*
 * Robolectric tests for the welcome page's routing. On first launch it waits for the open button,
 * then goes to the prepare page and finishes. Once destroyed it stores STORAGE_ABORT_WELCOME, so
 * later launches go straight to the prepare page, or to the main page if a token is stored. A
 * page_name extra of "bind" leads to the bind page. Without READ_PHONE_STATE, it explains the
 * permission in a dialog before asking for it. Crash reporting is set up at launch.
 */
package com.zalrino.android.token

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import com.tencent.bugly.crashreport.CrashReport
import com.zalrino.android.token.util.EnvironmentManager
import com.zalrino.android.token.util.Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WelcomeActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestSupport.resetFoundation()
        // Granted by default so routing isn't held up by the permission request; one test denies
        // it again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    }

    private fun launch(intent: Intent = Intent(app, WelcomeActivity::class.java)) =
        Robolectric.buildActivity(WelcomeActivity::class.java, intent).setup()

    /**
     * Takes the next started intent off the queue and gives its class name, or null if nothing was
     * started.
     */
    private fun next(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun firstLaunchStaysUntilOpenGoesToThePreparePage() {
        val activity = launch().get()
        assertNull(next(activity))
        assertFalse(activity.isFinishing)

        activity.findViewById<android.view.View>(R.id.welcomeOpen).performClick()
        assertEquals(BindPrepareActivity::class.java.name, next(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theShownFlagIsStoredOnDestroyAndSkipsTheWelcomeNextTime() {
        // Running the page through to destroy is what stores the flag.
        launch().pause().stop().destroy()
        assertTrue(Util.getStorage().getBoolean(Util.STORAGE_ABORT_WELCOME, false))

        // With the flag set and no token, launch goes to the prepare page; once a token is stored
        // it goes to the main page.
        assertEquals(BindPrepareActivity::class.java.name, next(launch().get()))
        Util.putData("mail", "JBSWY3DPEHPK3PXP")
        assertEquals(MainActivity::class.java.name, next(launch().get()))
    }

    @Test
    fun bindPageNameGoesToTheBindPage() {
        val intent = Intent(app, WelcomeActivity::class.java).putExtra("page_name", "bind")
        assertEquals(BindActivity::class.java.name, next(launch(intent).get()))
    }

    @Test
    fun withoutThePermissionItIsAskedForWithTheRationaleFirst() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE)
        // Denied, with a rationale wanted, so the page explains first in an AlertDialog and starts
        // nothing yet.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true)
        val activity = launch().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(R.string.confirm), dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        assertEquals(app.getString(R.string.cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text)
        assertNull(next(activity))

        // Confirming asks the system for READ_PHONE_STATE alone.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions.single())

        // granted by the user: routing goes on
        Util.getStorage().putBoolean(Util.STORAGE_ABORT_WELCOME, true)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // The permission result callback is called directly, as the system would after the user
        // grants it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(BindPrepareActivity::class.java.name, next(activity))
    }

    @Test
    fun crashReportingStartsOnceThePermissionIsHeld() {
        launch()
        // After launch, crash reporting has the app id, channel "official", and the device id from
        // EnvironmentManager as the user id.
        assertEquals("YOUR_BUGLY_APP_ID", CrashReport.getAppID())
        assertEquals("official", CrashReport.getAppChannel())
        assertEquals(EnvironmentManager.getInstance().getDeviceId(app), CrashReport.getUserId())
    }
}
