/*
 * Shows a live code for every stored key and refreshes the codes each 30-second period. On each
 * resume the stored map of names to encrypted bytes is reloaded and rendered. The clock is then
 * compared with a server on a background thread, the Timer is restarted, and clipboard text
 * carrying BindActivity's marker opens the bind screen. Timer callbacks drive the UI: call30Second
 * re-renders the codes with a forced advance, and callOneSecond updates the countdown text and
 * progress bar. onPause stops the timer so no ticks arrive while the screen is hidden.
 */
package com.zalrino.android.token

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.zalrino.android.token.ui.CommonDialog
import com.zalrino.android.token.ui.XmlCustomLinearLayout
import com.zalrino.android.token.util.APICompatibleUtil
import com.zalrino.android.token.util.TokenUtil
import com.zalrino.android.token.util.Util
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.abs

class MainActivity : BaseActivity() {
    companion object {
        val EXTRA_ADD_NEW = "extra_add_new"
    }

    private var tokenAdapter: TokenAdapter? = null
    private val dataList: ArrayList<TokenInfo> = arrayListOf()
    private var timer: Timer? = null
    /**
     * Index of the 30-second period the shown codes belong to; lastTimeIndex keeps the previous
     * render's index so renderCode can tell whether the period has moved on.
     */
    private var currentTimeIndex: Long = 0L
    private var lastTimeIndex: Long = 0L
    /**
     * Names mapped to encrypted key bytes, loaded from Util on each resume; while it is null,
     * renderCode produces an empty list.
     */
    private var dataMap: HashMap<String, ByteArray>? = null

    private val callback = object : Timer.TimerCallBack {
        override fun call30Second() {
            renderCode(true)
        }

        override fun callOneSecond(currentSecond: Int) {
            findViewById<TextView>(R.id.mainTimeCount).text = resources.getString(R.string.main_time_count, currentSecond)
            // Width 0 with weight equal to the remaining seconds makes the bar shrink each tick.
            val processLayoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, currentSecond.toFloat())
            findViewById<XmlCustomLinearLayout>(R.id.mainProcessBar).layoutParams = processLayoutParams
            // The bar switches to the gold colour in the last five seconds.
            findViewById<XmlCustomLinearLayout>(R.id.mainProcessBar).setDefaultBackgroundColor(
                APICompatibleUtil.getColor(
                    this@MainActivity,
                    if (currentSecond <= 5) R.color.gold_night else R.color.text_level0_color_night
                )
            )
        }
    }

    private fun renderCode(needForceRefresh: Boolean) {
        // Converts milliseconds to seconds and then to 30-second periods, using whole-number
        // division: 1,700,000,010,000 ms gives 1,700,000,010 s and period 56,666,667.
        currentTimeIndex = System.currentTimeMillis() / Timer.ONE_SECOND / Timer.SPACE_TIME
        // A forced refresh that still lands in the same period as the last render advances one
        // period, so a tick that fires just before the clock boundary still shows the next code.
        if (needForceRefresh && currentTimeIndex == lastTimeIndex) {
            currentTimeIndex += 1
        }
        dataList.clear()
        // Rows follow HashMap iteration order, not the order in which keys were added; each
        // entry's bytes are decrypted and turned into a code for the current period.
        dataMap?.toList()?.forEach {
            dataList.add(TokenInfo(it.first, TokenUtil.getTokenCode(Util.decrypt(it.second), currentTimeIndex).toString()))
        }
        tokenAdapter?.setGroup(dataList)
        lastTimeIndex = currentTimeIndex
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tokenAdapter = TokenAdapter(this)
        findViewById<ListView>(R.id.listView).adapter = tokenAdapter
        timer = Timer(callback)

        setClickListener()
    }

    // Compares the device clock with a server's Date header and warns if they differ by more than a minute
    private fun checkTime() {
        // The network call runs off the main thread; any failure, such as no connection, is only
        // printed and shows no dialog.
        Thread {
            try {
                val url = URL("https://www.baidu.com")
                val con = url.openConnection()
                con.connect()
                // con.date is the response's Date header in milliseconds; the absolute difference
                // catches clocks that are either ahead or behind.
                val offset = abs(con.date - System.currentTimeMillis())
                (con as? HttpURLConnection)?.disconnect()
                runOnUiThread {
                    if (offset > Timer.ONE_SECOND * 60) {
                        showTimeErrorDialog()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    private fun showTimeErrorDialog() {
        CommonDialog.createDialog(
            this,
            getString(R.string.time_error_title),
            getString(R.string.time_error_desc),
            getString(R.string.common_sure),
            null
        ).show()
    }

    private fun renderNewItemDialog() {
        if (intent.getBooleanExtra(EXTRA_ADD_NEW, false)) {
            // Reset on the activity's own intent so later resumes do not repeat the success
            // dialog.
            intent.putExtra(EXTRA_ADD_NEW, false)
            CommonDialog.createDialog(this@MainActivity)
                .setDialogTitle(getString(R.string.bind_success_title))
                .setDialogContent(getString(R.string.bind_success_content))
                .setLeftButtonText(getString(R.string.bind_success_later))
                .setRightButtonText(getString(R.string.bind_success_open))
                .setOnDialogClickListener { _, which ->
                    if (which == CommonDialog.COMMON_DIALOG_CLICK_RIGHT) {
                        gotoXueying()
                    }
                }
                .show()
        }
    }

    private fun gotoXueying() {
        if (isAppInstalled(this, "com.zalrino.android")) {
            startActivity(packageManager.getLaunchIntentForPackage("com.zalrino.android"))
        }
    }

    private fun isAppInstalled(context: Context, packageName: String): Boolean {
        // Collects every installed package name and checks whether the given one is among them.
        val packages: List<PackageInfo> = context.packageManager.getInstalledPackages(0)
        val packageNames: MutableList<String> = ArrayList()
        for (i in packages.indices) {
            packageNames.add(packages[i].packageName)
        }
        return packageNames.contains(packageName)
    }

    private fun setClickListener() {
        findViewById<TextView>(R.id.addTokenView).setOnClickListener {
            startActivity(Intent(this, BindActivity::class.java))
        }
        findViewById<TextView>(R.id.helpButton).setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            val bundle = Bundle()
            bundle.putString("extra_url_path", "https://i.broker.example/help/detail/safty/xykey")
            intent.putExtras(bundle)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.noticeButton).setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            val bundle = Bundle()
            bundle.putString("extra_url_path", "https://i.broker.example/help/auth-disclaimer")
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    override fun onPause() {
        super.onPause()
        timer?.stop()
    }

    override fun onResume() {
        super.onResume()
        // The steps run in this order: the dialog check first, then the data reload so a key just
        // bound appears, an immediate unforced render, then the clock check, the timer and the
        // clipboard check.
        renderNewItemDialog()
        dataMap = Util.getDataMap()
        renderCode(false)
        checkTime()
        timer?.start()
        checkPaste()
    }

    private fun checkPaste() {
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?)?.apply {
            val content = primaryClip?.getItemAt(0)?.text
            if (content != null && content.contains(BindActivity.KEY_FROM_SNOWBALL)) {
                startActivity(Intent(this@MainActivity, BindActivity::class.java))
            }
        }
    }
}
