/*
 * Checks the start order: the application is TokenApplication with channel id "official", and the
 * manifest's launcher activity is WelcomeActivity, whose open button is shown after setup.
 */
package com.zalrino.android.token

import com.zalrino.android.token.util.EnvironmentManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startsTheManifestApplicationThenTheLauncherActivity() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is TokenApplication)
        assertEquals("official", EnvironmentManager.getInstance().clientInfo.channelId)

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(WelcomeActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(WelcomeActivity::class.java, launch).setup().get()
        // isShown needs the view and all its ancestors visible and attached to a window.
        assertTrue(activity.findViewById<android.view.View>(R.id.welcomeOpen).isShown)
    }
}
