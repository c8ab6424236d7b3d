/*
 * Pull-to-refresh list whose inner list is a PinnedSectionListView subclass. instanceListView
 * supplies that subclass, and the public methods cast getRefreshableView back to it to reach its
 * context menu info and shadow. The inner list only lets clicks on data rows through, not on
 * headers or footers.
 */
package com.sollenex.android.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

import com.sollenex.android.common.ui.pulltorefresh.EmptyViewMethodAccessor;
import com.sollenex.android.common.ui.pulltorefresh.SNBPullToRefreshListView;

public class PinnedSectionPullToRefreshListView extends SNBPullToRefreshListView {

    public PinnedSectionPullToRefreshListView(Context context) {
        super(context);
    }

    public PinnedSectionPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The pull-to-refresh base calls this to create its inner list, and the casts below depend on
     * it returning InternalListView.
     */
    @Override
    protected ListView instanceListView(Context context, AttributeSet attrs) {
        return new InternalListView(context, attrs);
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return ((InternalListView) getRefreshableView()).getContextMenuInfo();
    }

    /**
     * Forwards the shadow visibility to the inner pinned-section list.
     */
    public void setShadowVisible(boolean show) {
        ((InternalListView) getRefreshableView()).setShadowVisible(show);
    }

    /**
     * Inner list that lets the pull-to-refresh base set the empty view directly through
     * setEmptyViewInternal.
     */
    class InternalListView extends PinnedSectionListView implements EmptyViewMethodAccessor {

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            super.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }

        @Override
        public ContextMenu.ContextMenuInfo getContextMenuInfo() {
            return super.getContextMenuInfo();
        }

        @Override
        public boolean performItemClick(View view, int position, long id) {
            // A click passes only when headers <= position < count - footers. With 2 headers, 1
            // footer and 10 rows, positions 2 to 8 pass, and 1 or 9 return false.
            if (position + 1 > getHeaderViewsCount() && position + 1 <= getCount() - getFooterViewsCount()) {
                return super.performItemClick(view, position, id);
            } else {
                return false;
            }
        }
    }
}
