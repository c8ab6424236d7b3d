/*
 * Robolectric tests of the activity lifecycle manager's stack and listener, of preference-backed
 * property delegates, and of file extensions for size, write and clear. The file test works inside
 * a temporary folder that the rule deletes afterwards.
 */
package com.rensara.framework

import android.app.Activity
import android.content.Context
import com.rensara.framework.base.ActivityLifecycleManager
import com.rensara.framework.storage.preference.BaseStorage
import com.rensara.framework.utils.ext.clear
import com.rensara.framework.utils.ext.fileSize
import com.rensara.framework.utils.ext.write
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FrameworkTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val app get() = RuntimeEnvironment.getApplication()

    class Screen : Activity()
    /**
     * Marked NoNeedStack, so the manager keeps it off its stack: after its setup currActivity is
     * still the second Screen.
     */
    class Splash : Activity(), ActivityLifecycleManager.NoNeedStack

    @Test
    fun theActivityStackFollowsCreationAndDestructionOnceRegistered() {
        val manager = ActivityLifecycleManager.getInstance()
        app.registerActivityLifecycleCallbacks(manager)
        val created = mutableListOf<Activity>()
        val listener = object : ActivityLifecycleManager.OnActivityLifecycleChangeListener {
            override fun onActivityResumeChanged(activity: Activity) {}
            override fun onActivityCreated(activity: Activity) { created += activity }
        }
        manager.setActivityLifecycleChangeListener(listener)
        // The created list ends up holding just the two Screens: no duplicate from setting the
        // listener twice, and no entry for Splash.
        manager.setActivityLifecycleChangeListener(listener)

        val first = Robolectric.buildActivity(Screen::class.java).setup()
        val second = Robolectric.buildActivity(Screen::class.java).setup()
        Robolectric.buildActivity(Splash::class.java).setup()
        assertSame(second.get(), manager.currActivity)
        assertEquals(listOf(first.get(), second.get()), created)

        // Destroying the top activity pops it, so the one beneath becomes current; with none left
        // currActivity is null.
        second.destroy()
        assertSame(first.get(), manager.currActivity)
        first.destroy()
        assertNull(manager.currActivity)
        // The manager is a singleton, so the listener is removed to keep it from seeing later
        // tests' activities.
        manager.removeActivityLifecycleChangeListener(listener)
    }

    private val prefs get() = app.getSharedPreferences("framework", Context.MODE_PRIVATE)

    inner class Settings {
        var count by object : BaseStorage<Int>("count", 0) { override val storage get() = prefs }
        var name by object : BaseStorage<String>("name", "") { override val storage get() = prefs }
        var ratio by object : BaseStorage<Double>("ratio", 0.0) { override val storage get() = prefs }
    }

    @Test
    fun preferenceDelegatesStoreSupportedTypesAndRejectOthers() {
        val settings = Settings()
        assertEquals(0, settings.count)
        settings.count = 3
        settings.name = "token"
        // A fresh Settings reads 3, so the value lives in the preferences file, not in the
        // delegate object.
        assertEquals(3, Settings().count)
        assertEquals("token", prefs.getString("name", null))
        // Double is not a supported type: both writing and reading ratio throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { settings.ratio = 1.0 }
        assertThrows(IllegalArgumentException::class.java) { settings.ratio }
    }

    @Test
    fun fileHelpersSizeWriteAndClearTrees() {
        val dir = folder.newFolder("cache")
        val file = File(dir, "a.txt")
        file.write("abc")
        file.write(byteArrayOf(1, 2), append = true)
        File(dir, "sub").mkdir()
        File(dir, "sub/b.bin").write("12345")
        assertEquals(5L, file.fileSize())
        // Directory size sums files in subfolders too: 5 bytes in a.txt (abc plus two appended
        // bytes) and 5 in sub/b.bin give 10.
        assertEquals(10L, dir.fileSize())
        // A null file has size 0, and write on it returns false instead of throwing.
        assertEquals(0L, (null as File?).fileSize())
        assertFalse((null as File?).write("x"))

        dir.clear()
        assertFalse(dir.exists())
    }
}
