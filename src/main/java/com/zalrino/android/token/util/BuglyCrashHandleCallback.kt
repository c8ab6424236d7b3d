package com.zalrino.android.token.util

import com.tencent.bugly.crashreport.CrashReport

/**
 * Crash callback handed to Bugly in WelcomeActivity.initBugly; Bugly's own handling is kept.
 */
class BuglyCrashHandleCallback : CrashReport.CrashHandleCallback()
