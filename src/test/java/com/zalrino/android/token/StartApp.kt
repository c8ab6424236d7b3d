/*
 * Runs a single Robolectric test that prints what a fresh launch ends up showing: the application
 * and activity classes, the visible texts, any permission requested and a dialog still showing.
 * main runs that test through JUnitCore so it can be started like a program, printing failure
 * traces and exiting with 0 on success or 1 otherwise.
 */
package com.zalrino.android.token

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import kotlin.system.exitProcess

/**
 * The README's start: Android's start of the app under Robolectric. The application named in the
 * manifest is created first, then the manifest's MAIN/LAUNCHER activity opens, and what the screen
 * shows is printed.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The component comes from the launch intent the package manager resolves, and !! fails
        // the run if there is none.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        println("application: ${app.javaClass.name}")
        println("activity: ${activity.javaClass.name}")
        println("texts: ${texts(activity.window.decorView)}")
        // Printed only when the activity asked for a permission while starting.
        shadowOf(activity).lastRequestedPermission?.let {
            println("permission asked for: ${it.requestedPermissions.joinToString()}")
        }
        // A dialog that was shown and already dismissed is skipped.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("dialog: ${texts(it.window!!.decorView)}")
        }
    }

    /**
     * Depth first over the views: a hidden view hides its whole subtree, and each visible TextView
     * (buttons and edit fields included) adds its text if not empty.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
