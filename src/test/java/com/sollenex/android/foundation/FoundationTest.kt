/*
 * Robolectric tests for the foundation library and its theme manager. Named default storages are
 * cached by name, and a fresh SNBFStorageImpl over the same name reads their values back. User
 * storage is the default storage prefixed with the logged-on user id. The manager passes on
 * foreground changes and the generated device id, LogUtil filters by level, BaseFragment runs its
 * hooks, and the theme starts as DAY. Tests that touch FoundationManager first call
 * TestSupport.resetFoundation, because the singleton would otherwise carry state from an earlier
 * test.
 */
package com.sollenex.android.foundation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.sollenex.android.foundation.log.LogUtil
import com.sollenex.android.foundation.storage.impl.SNBFStorageImpl
import com.sollenex.android.foundation.view.BaseFragment
import com.sollenex.android.theme.SNBThemeManager
import com.sollenex.android.theme.SNBThemeType
import com.zalrino.android.token.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FoundationTest {
    /**
     * A getter rather than a stored value, so each access reads the application of the test that
     * is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun storagesAreKeptPerNameAndPerLoggedOnUser() {
        TestSupport.resetFoundation()
        val manager = FoundationManager.getInstance()
        val storage = manager.getDefaultStorage("settings")
        assertSame(storage, manager.getDefaultStorage("settings"))
        storage.putString("k", "v")
        storage.putBoolean("b", true)
        // A separate instance opened over the same name must see both values, so what the
        // manager's storage writes is reachable by name and not held only inside that one object.
        val reopened = SNBFStorageImpl(app, "settings")
        assertEquals("v", reopened.getString("k", ""))
        assertTrue(reopened.getBoolean("b", false))

        // With no logon user, user storage is null. After setLogonUserId(42), "draft" maps to the
        // default storage "42_draft": the id, an underscore, then the name.
        assertNull(manager.getUserStorage("draft"))
        manager.setLogonUserId(42)
        assertSame(manager.getDefaultStorage("42_draft"), manager.getUserStorage("draft"))
    }

    @Test
    fun foregroundChangesAndTheDeviceIdReachTheirListeners() {
        TestSupport.resetFoundation()
        val manager = FoundationManager.getInstance()
        val changes = mutableListOf<Boolean>()
        manager.setAppStateChangedListener { changes += it }
        manager.setInForeground(true)
        // Repeating true is not a change, so the listener must not hear it and the list holds only
        // true then false.
        manager.setInForeground(true)
        manager.setInForeground(false)
        assertEquals(listOf(true, false), changes)

        // deviceId is null until a generator is set, then returns what the generator gives.
        assertNull(manager.deviceId)
        manager.setDeviceIdGenerator { "device-1" }
        assertEquals("device-1", manager.deviceId)
    }

    @Test
    fun logUtilLogsErrorsAlwaysAndTheRestOnlyWhileDebugging() {
        // With isDebugging false, d is dropped and e is logged. Once debugging is on, d applies
        // its format arguments, so "debug %d" with 1 logs "debug 1".
        LogUtil.d("tag", "hidden")
        LogUtil.e("tag", "shown")
        LogUtil.isDebugging = true
        LogUtil.d("tag", "debug %d", 1)
        // LogUtil's flag is static, so it is switched back off to keep later tests at the default.
        LogUtil.isDebugging = false
        assertEquals(listOf("shown", "debug 1"), ShadowLog.getLogsForTag("tag").map { it.msg })
    }

    /**
     * A minimal page that counts how often BaseFragment calls its two hooks.
     */
    class Page : BaseFragment() {
        var inits = 0
        var shows = 0
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?) = View(context)
        override fun onPageInit() { inits++ }
        override fun onShow() { shows++ }
    }

    @Test
    fun aPageInitialisesOnceAndFollowsItsVisibility() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val page = Page()
        // The hint is set before the fragment is added, so the page already counts as shown when
        // its view is created.
        page.setUserVisibleHint(true)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        assertEquals(1, page.inits)
        assertEquals(1, page.shows)
        assertTrue(page.isVisible)
        page.setUserVisibleHint(false)
        assertFalse(page.isVisible)
        // Showing the page again after hiding it must not rerun onPageInit.
        page.setUserVisibleHint(true)
        assertEquals(1, page.inits)
    }

    @Test
    fun theThemeIsDayUntilSet() {
        assertEquals(SNBThemeType.DAY, SNBThemeManager.getInstance().appTheme)
        SNBThemeManager.getInstance().appTheme = SNBThemeType.NIGHT
        assertEquals(SNBThemeType.NIGHT, SNBThemeManager.getInstance().appTheme)
        // Puts DAY back, since the theme manager is a singleton that later tests read.
        SNBThemeManager.getInstance().appTheme = SNBThemeType.DAY
    }
}
