/*
 * Lets the user store a key under a name, either typed in or filled from the clipboard. A tap on
 * the bind button, or confirming the clipboard prompt, runs bind. bind rejects the key when
 * Util.getDecodeKey gives an empty result; otherwise it saves the key with Util.putData and opens
 * MainActivity flagged with EXTRA_ADD_NEW. Each resume checks the clipboard for the
 * KEY_FROM_SNOWBALL marker, and the clipboard is emptied afterwards so MainActivity.checkPaste
 * stops redirecting here.
 */
package com.zalrino.android.token

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.zalrino.android.token.ui.CommonDialog
import com.zalrino.android.token.ui.XmlCustomTextView
import com.zalrino.android.token.util.Util

class BindActivity : BaseActivity() {

    companion object {
        /**
         * Marker text that clipboard content must contain; MainActivity.checkPaste tests for the
         * same value to open this screen.
         */
        val KEY_FROM_SNOWBALL = "from snowball"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind)
        findViewById<XmlCustomTextView>(R.id.bindButton).setOnClickListener {
            bind()
        }
        findViewById<TextView>(R.id.bindNotice).setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            val bundle = Bundle()
            bundle.putString("extra_url_path", "https://i.broker.example/help/auth-disclaimer")
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Posting to the name field runs checkClipBoard later on the main thread, after this
        // resume has finished, and it happens again on every return to the screen.
        findViewById<EditText>(R.id.nameEditText).post { checkClipBoard() }
    }

    // Clipboard text is expected as "key#name ..." and must contain KEY_FROM_SNOWBALL
    private fun checkClipBoard() {
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?)?.apply {
            val content = primaryClip?.getItemAt(0)?.text
            if (content != null && content.contains(KEY_FROM_SNOWBALL)) {
                // Example: "abc#Tom from snowball" splits into "abc" and "Tom from snowball". Text
                // without '#' gives a single element; it is only cleared from the clipboard.
                val list = content.split("#")
                if (list.size >= 2) {
                    val key = list[0]
                    // Only the first space-separated word becomes the name, so "abc#Tom from
                    // snowball" yields "Tom"; any further '#' parts are ignored.
                    val name = list[1].split(" ")[0]
                    findViewById<EditText>(R.id.nameEditText).setText(name)
                    findViewById<EditText>(R.id.bindEditText).setText(key)
                    if (key.isBlank() || name.isBlank()) {
                        // Cleared, or MainActivity would send the user back here on every resume.
                        setPrimaryClip(ClipData.newPlainText("", ""))
                        return
                    }
                    // Both fields are already filled at this point, so confirming simply reuses
                    // bind, which reads them back from the views.
                    CommonDialog.createDialog(this@BindActivity)
                        .setDialogTitle(getString(R.string.common_alert))
                        .setDialogContent(getString(R.string.bind_tip, name))
                        .setRightButtonText(getString(R.string.bind_confirm))
                        .setLeftButtonText(getString(R.string.cancel))
                        .setOnDialogClickListener { _, which ->
                            if (which == CommonDialog.COMMON_DIALOG_CLICK_RIGHT) {
                                bind()
                            }
                            // Emptied whichever button was pressed, so the same clipboard text
                            // does not prompt again.
                            setPrimaryClip(ClipData.newPlainText("", ""))
                        }.show()
                } else {
                    setPrimaryClip(ClipData.newPlainText("", ""))
                }
            }
        }
    }

    private fun bind() {
        val key = findViewById<EditText>(R.id.bindEditText).text.toString()
        val name = findViewById<EditText>(R.id.nameEditText).text.toString()
        // If either field is empty, nothing happens and no message is shown.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(name)) {
            return
        }
        if (Util.getDecodeKey(key).isEmpty()) {
            CommonDialog.createDialog(this)
                .setLeftButtonText(getString(R.string.common_sure))
                .setDialogContent(getString(R.string.illagel_key))
                .setDialogTitle(getString(R.string.illegal_key_title))
                .show()
            return
        }
        // The key is stored only after it passes the decode check above.
        Util.putData(name, key)
        gotoMainPage()
    }

    private fun gotoMainPage() {
        val intent = Intent(this, MainActivity::class.java)
        // The flag makes MainActivity show its bind-success dialog once; finish drops this screen
        // so pressing back does not return to it.
        intent.putExtra(MainActivity.EXTRA_ADD_NEW, true)
        startActivity(intent)
        finish()
    }
}
