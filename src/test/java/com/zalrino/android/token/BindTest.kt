/*
 * Robolectric tests for binding a token. The prepare page opens the bind page or a web page, and
 * WebViewActivity loads the URL passed in extra_url_path. On the bind page, a name and key are
 * typed or taken from clipboard text of the form key, '#', name, then a marker. The key is stored
 * enciphered under that name in Util's data map, and the page opens MainActivity with
 * EXTRA_ADD_NEW and finishes. Empty fields are ignored, and a rejected key brings up an error
 * dialog. Clipboard text with the marker is emptied whether or not the prompt is confirmed.
 */
package com.zalrino.android.token

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.zalrino.android.token.ui.CommonDialog
import com.zalrino.android.token.util.Util
import org.junit.Assert.assertArrayEquals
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
class BindTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read through a getter each time, so it always uses the current test's application.
     */
    private val clipboard get() = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    /**
     * A key the bind page accepts, used as the valid input throughout.
     */
    private val key = "JBSWY3DPEHPK3PXP"

    /**
     * Each test starts with fresh storage, so the data map is empty and the isEmpty checks mean
     * nothing was stored by this test.
     */
    @Before
    fun setUp() = TestSupport.resetFoundation()

    /**
     * Idles the main looper after setup so work the page posts while starting, including the
     * clipboard prompt, has run before anything is checked.
     */
    private fun bindPage(): BindActivity {
        val activity = Robolectric.buildActivity(BindActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Fills both fields and clicks bind, the same path a user takes.
     */
    private fun type(activity: BindActivity, name: String, key: String) {
        activity.findViewById<EditText>(R.id.nameEditText).setText(name)
        activity.findViewById<EditText>(R.id.bindEditText).setText(key)
        activity.findViewById<TextView>(R.id.bindButton).performClick()
    }

    private fun assertOpensMainAfterBind(activity: BindActivity) {
        // nextStartedActivity takes the queued intent off the queue, so later calls see only newer
        // starts.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra(MainActivity.EXTRA_ADD_NEW, false))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun preparePageOpensTheBindPageAndTheWebPages() {
        val activity = Robolectric.buildActivity(BindPrepareActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.bindPrepareButton).performClick()
        assertEquals(BindActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Unlike the bind page, the prepare page stays open after handing over.
        assertFalse(activity.isFinishing)

        activity.findViewById<TextView>(R.id.helpButton).performClick()
        val help = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, help.component!!.className)
        assertEquals("https://i.broker.example/help/detail/safty/xykey", help.getStringExtra("extra_url_path"))
        activity.findViewById<TextView>(R.id.noticeButton).performClick()
        assertEquals("https://i.broker.example/help/auth-disclaimer",
            shadowOf(activity).nextStartedActivity.getStringExtra("extra_url_path"))
    }

    @Test
    fun webPageShowsTheUrlPassedIn() {
        val url = "https://i.broker.example/help/auth-disclaimer"
        val intent = Intent(app, WebViewActivity::class.java).putExtra("extra_url_path", url)
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // The WebView is the first child of the content view, and its last loaded URL must be the
        // extra.
        val webView = activity.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun aTypedKeyIsStoredEncipheredAndTheMainPageOpens() {
        val activity = bindPage()
        type(activity, "mail", key)

        // The stored value is a byte array: it must differ from the key's raw bytes yet decrypt
        // back to the key.
        val stored = Util.getDataMap()["mail"]!!
        assertFalse(stored.contentEquals(key.toByteArray()))
        assertEquals(key, Util.decrypt(stored))
        assertOpensMainAfterBind(activity)
    }

    @Test
    fun anEmptyFieldOrAnIllegalKeyStoresNothing() {
        val activity = bindPage()
        // One empty field is enough to do nothing: no page opens and no dialog shows.
        type(activity, "", key)
        type(activity, "mail", "")
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(ShadowDialog.getLatestDialog())

        // This key is rejected, so a dialog shows illegal_key_title and illagel_key, nothing is
        // stored and the page stays.
        type(activity, "mail", "1890")
        val dialog = ShadowDialog.getLatestDialog() as CommonDialog
        assertEquals(app.getString(R.string.illegal_key_title), dialog.getmTitleTv().text)
        assertEquals(app.getString(R.string.illagel_key), dialog.getmContentTextView().text)
        assertTrue(Util.getDataMap().isEmpty())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun clipboardTextFillsTheFieldsAndBindsOnConfirm() {
        // The page splits this text at '#': the part before is the key and the word after, up to
        // the space, is the name, so "Mail" fills the name field.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "$key#Mail from snowball"))
        val activity = bindPage()
        assertEquals("Mail", activity.findViewById<EditText>(R.id.nameEditText).text.toString())
        assertEquals(key, activity.findViewById<EditText>(R.id.bindEditText).text.toString())

        val dialog = ShadowDialog.getLatestDialog() as CommonDialog
        // The prompt names the token through bind_tip with the parsed name.
        assertEquals(app.getString(R.string.bind_tip, "Mail"), dialog.getmContentTextView().text)
        // The right button confirms and binds exactly as typing and clicking bind does.
        dialog.rightButtonView.performClick()
        assertEquals(key, Util.decrypt(Util.getDataMap()["Mail"]!!))
        assertOpensMainAfterBind(activity)
        // The clip is replaced with empty text rather than removed, so primaryClip stays non-null.
        assertEquals("", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun cancellingTheClipboardPromptClearsItAndStoresNothing() {
        clipboard.setPrimaryClip(ClipData.newPlainText("", "$key#Mail from snowball"))
        val activity = bindPage()
        (ShadowDialog.getLatestDialog() as CommonDialog).leftButtonView.performClick()
        assertTrue(Util.getDataMap().isEmpty())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun clipboardTextWithTheMarkerButNoKeyOrNameIsClearedToo() {
        // One text has no '#' and the other has nothing after it. Neither gives a name, yet both
        // carry the marker and must still be emptied.
        for (text in listOf("$key from snowball", "$key# from snowball")) {
            clipboard.setPrimaryClip(ClipData.newPlainText("", text))
            bindPage()
            assertEquals("", clipboard.primaryClip!!.getItemAt(0).text)
        }
    }
}
