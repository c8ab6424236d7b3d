/*
 * Ties image loading to list scrolling: each helper installs a scroll listener that pauses the
 * shared ImageLoader while a ListView or RecyclerView moves and resumes it once scrolling stops.
 */
package com.rensara.framework.image

import android.widget.AbsListView
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView

class ImageHelper {
    companion object {
        @JvmStatic
        fun pauseOnScroll(listView: ListView) {
            // setOnScrollListener replaces any scroll listener already set on this ListView,
            // unlike the RecyclerView variant, which adds one beside the others.
            listView.setOnScrollListener(object : AbsListView.OnScrollListener {
                override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                }

                override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                    // Touch scrolling and fling both count as moving, so only the idle state
                    // resumes loading.
                    when (scrollState) {
                        AbsListView.OnScrollListener.SCROLL_STATE_IDLE -> {
                            ImageLoader.resume()
                        }
                        else -> {
                            ImageLoader.pause()
                        }
                    }
                }
            })
        }

        @JvmStatic
        fun pauseOnScroll(recyclerView: RecyclerView) {
            // Each call adds another listener, so calling this twice on one view pauses and
            // resumes twice per state change.
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> {
                            ImageLoader.resume()
                        }
                        else -> {
                            ImageLoader.pause()
                        }
                    }
                }
            })
        }
    }
}
