/*
 * Introductory screen shown before binding. Its main button opens BindActivity, and two text
 * buttons open WebViewActivity with a page address passed under the "extra_url_path" extra.
 */
package com.zalrino.android.token

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.zalrino.android.token.ui.XmlCustomTextView

class BindPrepareActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_prepare)
        findViewById<XmlCustomTextView>(R.id.bindPrepareButton).setOnClickListener {
            gotoBindPage()
        }

        // Opens the same help page that MainActivity opens from its own help button.
        findViewById<TextView>(R.id.helpButton).setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            val bundle = Bundle()
            bundle.putString("extra_url_path", "https://i.broker.example/help/detail/safty/xykey")
            intent.putExtras(bundle)
            startActivity(intent)
        }
        // Opens the same disclaimer page as BindActivity's notice link.
        findViewById<TextView>(R.id.noticeButton).setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            val bundle = Bundle()
            bundle.putString("extra_url_path", "https://i.broker.example/help/auth-disclaimer")
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    private fun gotoBindPage() {
        // There is no finish here, so pressing back in BindActivity returns to this screen.
        startActivity(Intent(this, BindActivity::class.java))
    }
}
