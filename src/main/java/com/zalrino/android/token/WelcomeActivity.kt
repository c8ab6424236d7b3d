/*
 * Entry screen that waits for READ_PHONE_STATE, then starts crash reporting and sends the user to
 * the bind, main or prepare screen. If the permission is missing, EasyPermissions asks for it. Its
 * result comes back through onRequestPermissionsResult into the granted or denied callbacks, which
 * repeat the check. Each navigation finishes this activity. onDestroy sets the stored skip flag
 * that doSplash reads.
 */
package com.zalrino.android.token

import android.Manifest
import android.content.Intent
import android.os.Bundle
import com.zalrino.android.token.ui.XmlCustomTextView
import com.zalrino.android.token.util.BuglyCrashHandleCallback
import com.zalrino.android.token.util.EnvironmentManager
import com.zalrino.android.token.util.Util
import com.tencent.bugly.crashreport.CrashReport
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

class WelcomeActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

  private val REQUEST_CODE_PERMISSIONS = 1

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_welcome)

    // Lets the user move on by hand while the welcome page is shown.
    findViewById<XmlCustomTextView>(R.id.welcomeOpen).setOnClickListener {
      gotoPreparePage()
    }

    requestPermissions()
  }

  private fun doSplash() {
    // A "bind" extra goes straight to binding, without reading the skip flag.
    if (intent.getStringExtra("page_name") == "bind") {
      gotoBindPage()
    } else {
      // The welcome page is only skipped once it has been shown before
      if (Util.getStorage().getBoolean(Util.STORAGE_ABORT_WELCOME,false)) {
        Util.getStorage().putBoolean(Util.STORAGE_ABORT_WELCOME,true)
        // A non-empty stored map means at least one token is saved, so the main page opens. If the
        // flag is false, nothing navigates and the layout waits for the welcomeOpen tap.
        if (Util.getDataMap().isNotEmpty()) {
          gotoMainPage()
        } else {
          gotoPreparePage()
        }
      }
    }
  }

  private fun gotoPreparePage() {
    startActivity(Intent(this, BindPrepareActivity::class.java))
    finish()
  }

  private fun gotoBindPage() {
    startActivity(Intent(this, BindActivity::class.java))
    finish()
  }

  private fun gotoMainPage() {
    startActivity(Intent(this, MainActivity::class.java))
    finish()
  }

  override fun onDestroy() {
    // Marks the welcome page as seen, so a later launch that reaches doSplash skips it.
    Util.getStorage().putBoolean(Util.STORAGE_ABORT_WELCOME,true)
    super.onDestroy()
  }

  private fun requestPermissions() {
    // Crash reporting and doSplash run only once READ_PHONE_STATE is held; otherwise the rationale
    // dialog is shown before the system request.
    if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
      initBugly()
      doSplash()
    } else {
      EasyPermissions.requestPermissions(PermissionRequest
          .Builder(this, REQUEST_CODE_PERMISSIONS, Manifest.permission.READ_PHONE_STATE)
          .setRationale("为了保证您能够正常使用雪盈提供的服务，请开启以下权限")
          .setPositiveButtonText(R.string.confirm)
          .setNegativeButtonText(R.string.cancel)
          .setTheme(R.style.Theme_AppCompat_Light_Dialog)
          .build())
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // EasyPermissions matches the result to the request and calls onPermissionsGranted or
    // onPermissionsDenied.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
  }

  override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    // If the permission is still missing, the activity stays on the welcome page without crash
    // reporting.
    if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
      initBugly()
      doSplash()
    }
  }

  override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    // Repeats the check, which now passes, so initialization and routing go ahead.
    requestPermissions()
  }

  private fun initBugly() {
    val clientInfo = EnvironmentManager.getInstance().clientInfo
    val strategy = CrashReport.UserStrategy(this)
    // A 20000 ms delay means reports start 20 seconds after launch.
    strategy.appReportDelay = 20000
    // Falls back to an empty channel when no client info is available.
    strategy.appChannel = clientInfo?.channelId ?: ""
    strategy.crashHandleCallback = BuglyCrashHandleCallback()
    CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false, strategy)
    CrashReport.setUserId(EnvironmentManager.getInstance().getDeviceId(this))
  }
}
