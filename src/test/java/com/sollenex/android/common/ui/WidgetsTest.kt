/*
 * Robolectric tests of a sectioned sticky-header adapter and of a layout that wraps its children
 * into rows of two.
 */
package com.sollenex.android.common.ui

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.sollenex.android.common.ui.stickylistheaders.SNBStickyListHeadersAdapter
import com.sollenex.android.common.ui.widget.GridLinearLayout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun sectionsMapPositionsToTheirHeaders() {
        val adapter = object : SNBStickyListHeadersAdapter() {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? = null
            override fun getHeaderView(position: Int, convertView: View?, parent: ViewGroup?): View? = null
        }
        // Sections are appended in order, so positions 0 to 2 belong to A and 3 to 4 to B; section
        // 1 starts at position 3.
        adapter.addSection(listOf("a", "b", "c"), "A")
        adapter.addSection(listOf("d", "e"), "B")
        assertEquals(5, adapter.count)
        assertArrayEquals(arrayOf<Any>("A", "B"), adapter.sections)
        assertEquals(3, adapter.getPositionForSection(1))
        assertEquals(listOf(0, 0, 0, 1, 1), (0..4).map { adapter.getSectionForPosition(it) })
        // The header id is the section index, here 1 for position 4.
        assertEquals(1L, adapter.getHeaderId(4))
        assertEquals("d", adapter.getItem(3))
        // A position past the last item gives null rather than an exception.
        assertNull(adapter.getItem(5))
    }

    @Test
    fun gridLayoutPutsTwoChildrenInEachRow() {
        val grid = GridLinearLayout(app, null)
        fun child() = View(app).apply { layoutParams = LinearLayout.LayoutParams(0, 10) }
        // Three children make two rows: two in the first, the third alone in the second.
        repeat(3) { grid.addView(child()) }
        assertEquals(2, grid.childCount)
        val firstRow = grid.getChildAt(0) as LinearLayout
        assertEquals(2, firstRow.childCount)
        // A child placed in a row carries weight 1, so with width 0 it takes a share of the row.
        assertEquals(1f, (firstRow.getChildAt(1).layoutParams as LinearLayout.LayoutParams).weight)
        assertEquals(1, (grid.getChildAt(1) as LinearLayout).childCount)

        // After removeAllViews the next child starts a fresh row, giving one row again.
        grid.removeAllViews()
        grid.addView(child())
        assertEquals(1, grid.childCount)
    }
}
