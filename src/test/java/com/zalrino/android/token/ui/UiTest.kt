/*
 * Robolectric tests for shared UI pieces. A CommonDialog with no listener closes on a background
 * tap only once it is cancelable, and its left button closes it. XmlCustomLinearLayout calls its
 * disabled-state hook only for touches while disabled. BaseGroupAdapter keeps its items when
 * handed its own list again.
 */
package com.zalrino.android.token.ui

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import com.zalrino.android.token.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UiTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aDialogWithoutListenerLeavesOnABackgroundTapOnlyWhenCancelable() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Built with a null listener, yet the left button still dismisses it.
        val dialog = CommonDialog.createDialog(activity, "title", "content", "ok", null)
        dialog.show()
        dialog.findViewById<View>(R.id.common_dialog_background).performClick()
        assertTrue(dialog.isShowing)
        dialog.setDialogCancelable(true)
        dialog.findViewById<View>(R.id.common_dialog_background).performClick()
        assertFalse(dialog.isShowing)

        dialog.show()
        dialog.leftButtonView.performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun theDisabledStateHookRunsOnlyForPressesWhileDisabled() {
        val layout = XmlCustomLinearLayout(app, null)
        var calls = 0
        layout.setOnDisableStateClickListener { calls++ }
        // The same ACTION_DOWN event is sent twice: while enabled the hook isn't called, once
        // disabled it is called once.
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)
        layout.onTouchEvent(down)
        assertEquals(0, calls)
        layout.isEnabled = false
        layout.onTouchEvent(down)
        assertEquals(1, calls)
    }

    @Test
    fun theListKeepsItsItemsWhenHandedItsOwnListAgain() {
        val adapter = object : BaseGroupAdapter<String>(app) {}
        adapter.setGroup(arrayListOf("a", "b"))
        adapter.group.add("c")
        // Handing back the adapter's own list must leave all three items. If the adapter cleared
        // its list before copying in the argument, the same list would end up empty.
        adapter.setCurrentGroup(adapter.group)
        assertEquals(listOf("a", "b", "c"), adapter.group)
        assertEquals(3, adapter.count)
    }
}
