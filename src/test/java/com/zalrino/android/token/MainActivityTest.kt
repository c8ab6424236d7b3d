/*
 * Robolectric tests for the main page. It lists each stored token with its six-digit code for the
 * current 30-second period and a countdown bar that shrinks each second. It also shows the bind
 * success dialog once and checks the device clock against a server's Date header. The clipboard
 * marker and the buttons lead to other screens. TestSupport routes https to a local server whose
 * Date can be shifted, or which can refuse connections. The tests run against the real wall clock,
 * so they sleep or advance the main looper by whole seconds.
 */
package com.zalrino.android.token

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.zalrino.android.token.ui.CommonDialog
import com.zalrino.android.token.util.TokenUtil
import com.zalrino.android.token.util.Util
import org.junit.Assert.assertEquals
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val mainLooper get() = shadowOf(Looper.getMainLooper())
    private val mail = "JBSWY3DPEHPK3PXP"
    /**
     * A second, longer key, so the list has two rows with different codes.
     */
    private val bank = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ"

    @Before
    fun setUp() {
        TestSupport.resetFoundation()
        TestSupport.routeHttpsToLocalServer()
        TestSupport.serverClockOffsetMillis = 0
        TestSupport.serverDown = false
    }

    /** Opens the main page and waits for its clock check to finish. */
    private fun open(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity {
        // Threads that exist before setup are recorded. New ones named "Thread-…" are taken as the
        // page's clock check and joined for up to 5 s each, then idle runs whatever they posted
        // back.
        val before = Thread.getAllStackTraces().keys
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        (Thread.getAllStackTraces().keys - before).filter { it.name.startsWith("Thread-") }.forEach { it.join(5000) }
        mainLooper.idle()
        return activity
    }

    /**
     * Maps each row's name to its shown code by asking the adapter for every row view; rows with
     * the same name would collapse into one entry.
     */
    private fun rows(activity: MainActivity): Map<String, String> {
        val list = activity.findViewById<ListView>(R.id.listView)
        return (0 until list.adapter.count).associate {
            val row = list.adapter.getView(it, null, list)
            row.findViewById<TextView>(R.id.itemName).text.toString() to row.findViewById<TextView>(R.id.itemTokenInfo).text.toString()
        }
    }

    /**
     * The expected text pads the code to six digits, e.g. 5924 becomes "005924".
     */
    private fun code(key: String, index: Long) = "%06d".format(TokenUtil.getTokenCode(key, index))

    /**
     * Seconds left are read from the bar's layout weight and checked against the countdown text,
     * so the two must agree.
     */
    private fun seconds(activity: MainActivity): Int {
        val bar = activity.findViewById<LinearLayout>(R.id.mainProcessBar)
        val seconds = (bar.layoutParams as LinearLayout.LayoutParams).weight.toInt()
        assertEquals(app.getString(R.string.main_time_count, seconds), activity.findViewById<TextView>(R.id.mainTimeCount).text)
        return seconds
    }

    private fun barColor(activity: MainActivity) = (activity.findViewById<LinearLayout>(R.id.mainProcessBar).background as ColorDrawable).color

    /**
     * Advances the main looper's clock by one second, which runs the page's per-second update.
     */
    private fun tick() = mainLooper.idleFor(Duration.ofSeconds(1))

    @Test
    fun showsEachTokensCodeAndTheNextOnesWhenThePeriodTurns() {
        Util.putData("mail", mail)
        Util.putData("bank", bank)
        // starts early in a period, so the page renders in the period computed here
        val intoPeriod = System.currentTimeMillis() % 30000
        if (intoPeriod > 25000) Thread.sleep(30000 - intoPeriod)
        // The period index is Unix seconds divided by 30, the counter the codes are computed from.
        val index = System.currentTimeMillis() / 1000 / 30
        val activity = open()
        assertEquals(mapOf("mail" to code(mail, index), "bank" to code(bank, index)), rows(activity))

        // the countdown starts again once the period turns
        var last = seconds(activity)
        // Ticks until the seconds left jump up instead of down, which marks the start of the next
        // period; the codes must then be those of index + 1.
        while (true) {
            tick()
            if (seconds(activity) > last) break
            last = seconds(activity)
        }
        assertEquals(mapOf("mail" to code(mail, index + 1), "bank" to code(bank, index + 1)), rows(activity))
    }

    @Test
    fun resumedAtSecondThirtyItKeepsTheCurrentPeriodsCode() {
        Util.putData("mail", mail)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().pause()
        // Sleeps until 50 ms past the next time the clock reads 30 s into a minute. E.g. at 10 s:
        // (90000 − 10000) % 60000 = 20000 ms; at 40 s: 50000 ms, landing at 30 s of the next
        // minute.
        Thread.sleep((90000 - System.currentTimeMillis() % 60000) % 60000 + 50)
        controller.resume()
        tick()
        // Resumed right at a period's start, the code shown after one tick must be for the period
        // computed now, not the one before the pause.
        assertEquals(mapOf("mail" to code(mail, System.currentTimeMillis() / 1000 / 30)), rows(controller.get()))
    }

    @Test
    fun theCountdownAndBarShrinkEachSecondAndChangeColourAtFive() {
        val activity = open()
        // Ticks until more than 6 s are left, so the loop below passes the step from 6 to 5.
        while (seconds(activity) <= 6) tick()
        var last = seconds(activity)
        while (last > 5) {
            assertEquals(app.getColor(R.color.text_level0_color_night), barColor(activity))
            tick()
            assertEquals(last - 1, seconds(activity))
            last = seconds(activity)
        }
        // At five seconds left the bar turns from the night text colour to gold_night.
        assertEquals(app.getColor(R.color.gold_night), barColor(activity))
    }

    @Test
    fun theBindSuccessDialogShowsOnceAndOpensTheAppOnlyWhereInstalled() {
        val controller = Robolectric.buildActivity(MainActivity::class.java,
            Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_ADD_NEW, true)).setup()
        val activity = controller.get()
        val dialog = ShadowDialog.getLatestDialog() as CommonDialog
        assertEquals(app.getString(R.string.bind_success_title), dialog.getmTitleTv().text)
        controller.pause().resume()
        // After pause and resume, only one dialog with that title has been shown.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it is CommonDialog && it.getmTitleTv().text == dialog.getmTitleTv().text })

        dialog.rightButtonView.performClick()
        // While no app answers for that launcher component, the right button starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)

        val launcher = ComponentName("com.zalrino.android", "com.zalrino.android.Start")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = launcher.packageName })
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
        })
        // Once a package with a MAIN/LAUNCHER activity is registered, the same button starts that
        // activity.
        dialog.rightButtonView.performClick()
        assertEquals(launcher, shadowOf(activity).nextStartedActivity.component)
    }

    @Test
    fun aClockMoreThanAMinuteOffShowsTheTimeDialog() {
        // The server's Date is two minutes ahead, more than the one minute allowed, so the
        // time_error dialog shows.
        TestSupport.serverClockOffsetMillis = 2 * 60 * 1000
        open()
        val dialog = ShadowDialog.getLatestDialog() as CommonDialog
        assertEquals(app.getString(R.string.time_error_title), dialog.getmTitleTv().text)
    }

    @Test
    fun agreeingClocksOrNoNetworkShowNothing() {
        val requests = TestSupport.requests
        open()
        // Each page open makes exactly one request to the server.
        assertEquals(requests + 1, TestSupport.requests)
        // When the server is down, the request goes to port 1 and fails, and the page shows no
        // dialog.
        TestSupport.serverDown = true
        open()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun theClipboardMarkerAndTheButtonsOpenTheirScreens() {
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Clipboard text with the marker makes the main page open the bind page as soon as it
        // starts.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "$mail#Mail from snowball"))
        val activity = open()
        assertEquals(BindActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        activity.findViewById<TextView>(R.id.addTokenView).performClick()
        assertEquals(BindActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<TextView>(R.id.helpButton).performClick()
        assertEquals("https://i.broker.example/help/detail/safty/xykey", shadowOf(activity).nextStartedActivity.getStringExtra("extra_url_path"))
        activity.findViewById<TextView>(R.id.noticeButton).performClick()
        assertEquals("https://i.broker.example/help/auth-disclaimer", shadowOf(activity).nextStartedActivity.getStringExtra("extra_url_path"))
    }
}
