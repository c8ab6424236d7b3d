/*
 * Static helpers that find the current process name, the app label, the screen density bucket and
 * the system locale, each reading either a passed Context or the global App instance.
 */
package com.rensara.framework.utils

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.rensara.framework.App
import com.rensara.framework.log.debug.DLog
import java.util.Locale

class SystemUtils {

    companion object {
        /**
         * KB is 1024 bytes and MB is 1024 * 1024 = 1048576 bytes.
         */
        @JvmField val KB = 1024L
        @JvmField val MB = 1024L * 1024L

        @JvmStatic
        fun getProcessName(context: Context): String? {
            try {
                val pid = android.os.Process.myPid()
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                // Scans this app's running processes for the one whose pid matches the current
                // pid; any exception is logged and yields null.
                for (aInfo in activityManager.runningAppProcesses) {
                    if (aInfo.pid == pid)
                        return aInfo.processName
                }
            } catch (e: Exception) {
                DLog.e("get process name error: ", e)
            }
            return null
        }

        @JvmStatic
        fun isMainProcess(context: Context): Boolean = getProcessName(context)?.let {
            context.packageName.equals(it)
        } ?: true

        @JvmStatic
        fun getAppName(context: Context): String? {
            try {
                val info = context.packageManager.getPackageInfo(context.packageName, 0)
                val labelRes = info.applicationInfo.labelRes
                return context.resources.getString(labelRes)
            } catch (e: PackageManager.NameNotFoundException) {
                DLog.e("System utils get app name error -> ${e.message}")
            }

            return null
        }

        fun getDisplayDensity(): String = App.INSTANCE.resources.displayMetrics.density.let {
            // Maps the density factor to a bucket: 1.5 gives hdpi, 2.0 gives xhdpi, 2.75 gives
            // xxhdpi, and 3.5 gives xxxhdpi.
            when {
                it <= 1 -> "mdpi"
                it < 2 -> "hdpi"
                it < 2.5 -> "xhdpi"
                it <= 3 -> "xxhdpi"
                else -> "xxxhdpi"
            }
        }

        /**
         * From Android N the first entry of the locale list is used; older versions read the
         * single locale field.
         */
        fun getSystemLanguage(): Locale =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) App.INSTANCE.resources.configuration.locales[0] else App.INSTANCE.resources.configuration.locale


    }

}
