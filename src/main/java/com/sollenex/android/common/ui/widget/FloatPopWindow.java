/*
 * Shows a full-width popup menu anchored to the bottom of the screen. A list of icon-and-title
 * rows, a 1px divider and a cancel row are stacked in one vertical layout, built once in the
 * constructor. addItem appends to a list the adapter reads, and showPopMenu wraps that same layout
 * in a new PopupWindow each time it shows. Picking a row passes the item's id to the listener and
 * dismisses, while cancel only dismisses. The anchor view stays selected while the popup is open.
 */
package com.sollenex.android.common.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.common.ui.R;
import com.sollenex.android.common.ui.util.UIUtil;

import java.util.ArrayList;

public class FloatPopWindow {
    /**
     * These colors default to 0 until their setters run, and the setters apply them to views right
     * away.
     */
    private int backgroundColor;
    private int textColor;
    private int dividerColor;

    private LinearLayout menuView;

    private ArrayList<MoreItem> mData = new ArrayList<MoreItem>();
    private Context mContext;
    private PopDropDownAdapter mAdapter;
    private TextView cancelView;
    private PopupWindow mPopMenu;

    private FloatingActionMenu.OnMenuItemSelectedListener menuItemSelectedListener;


    public FloatPopWindow(Context mContext) {
        this.mContext = mContext;
        init();
    }


    public void setOnMenuItemSelectedListener(FloatingActionMenu.OnMenuItemSelectedListener menuItemSelectedListener) {
        this.menuItemSelectedListener = menuItemSelectedListener;
    }

    private void init() {
        menuView = new LinearLayout(mContext);
        menuView.setOrientation(LinearLayout.VERTICAL);

        // The child order is list, divider, cancel row; setDividerColor relies on the divider
        // staying at index 1.
        ListView listView  = new ListView(mContext);
        menuView.addView(listView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        View view = new View(mContext);
        // dividerColor is still unset here; setDividerColor recolors this divider later.
        view.setBackgroundColor(dividerColor);
        menuView.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        cancelView = createCancelView();
        menuView.addView(cancelView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        mAdapter = new PopDropDownAdapter();
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int i, long l) {
                // The listener receives the item's own id, not the row position. mPopMenu exists
                // here because rows can only be tapped while the popup is showing.
                if (menuItemSelectedListener != null) {
                    menuItemSelectedListener.onMenuItemSelected(itemView, mAdapter.getItem(i).itemId);
                }
                mPopMenu.dismiss();
            }
        });
    }

    /**
     * The text color stays at its default until setTextColor recolors this view.
     */
    private TextView createCancelView() {
        TextView textView =  new TextView(mContext);
        textView.setText(mContext.getString(R.string.common_cancel));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        textView.setGravity(Gravity.CENTER);
        textView.setMinHeight((int) UIUtil.dipToPix(mContext, 54));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopMenu.dismiss();
            }
        });
        return textView;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        menuView.setPadding(left, top, right, bottom);
    }

    public void showPopMenu(final View view) {
        // Shows nothing when there are no items or the popup is already up, so repeated calls do
        // not stack popups.
        if (menuView != null && !mData.isEmpty() && (mPopMenu == null || !mPopMenu.isShowing())) {
            view.setSelected(true);
            // The new window is focusable. The background drawable together with
            // setOutsideTouchable lets touches outside dismiss it.
            mPopMenu = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
            mPopMenu.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.transparent));
            mPopMenu.setOutsideTouchable(true);

            menuView.invalidate();
            mPopMenu.showAtLocation(view.getRootView(), Gravity.BOTTOM, 0, 0);

            // Dismissing by any route, whether a row, cancel or an outside touch, clears the
            // anchor's selected state set above.
            mPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    view.setSelected(false);
                }
            });
        }
    }
    public boolean isMenuVisible() {
        return mPopMenu != null && mPopMenu.isShowing();
    }

    /**
     * After the first call the adapter holds mData itself, so the popup and the adapter share one
     * list.
     */
    public void addItem(int itemId, String title, int icon) {

        mData.add(new MoreItem(itemId, title, icon));
        mAdapter.setData(mData);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Clears every item. Because the adapter shares the list, its rows empty too, and showPopMenu
     * then shows nothing.
     */
    public void removeItem() {
        mData.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Holds the id reported to the listener, the row title and the icon drawable resource.
     */
    private class MoreItem {
        private int itemId;
        private String title;
        private int icon; // drawable id

        public MoreItem(int itemId, String title, int icon) {
            this.itemId = itemId;
            this.title = title;
            this.icon = icon;
        }
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        menuView.setBackgroundColor(backgroundColor);
    }

    public void setTextColor(int textColor) {
        // The adapter's color only reaches rows built later in getView; this does not notify the
        // adapter, so rows already on screen keep their old color.
        this.textColor = textColor;

        cancelView.setTextColor(textColor);
        mAdapter.setTextColor(textColor);
    }

    public void setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        // The divider is menuView's second child, between the list and the cancel row.
        menuView.getChildAt(1).setBackgroundColor(dividerColor);
    }

    /**
     * Each row is built fresh from the item list, and getItem throws for a position outside that
     * list.
     */
    protected class PopDropDownAdapter extends BaseAdapter {
        private ArrayList<MoreItem> data = new ArrayList<MoreItem>();
        private int textColor;

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public MoreItem getItem(int position) {
            return data.get(position);
        }


        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * Ignores convertView and builds a new text view on every call, with the icon drawn left
         * of an 18dp title, 20dp side padding and a 56dp minimum height.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView tv = new TextView(mContext);
            tv.setMinimumHeight((int) UIUtil.dipToPix(mContext, 56));
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setPadding((int) UIUtil.dipToPix(mContext, 20),0,(int) UIUtil.dipToPix(mContext, 20),0);
            tv.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(data.get(position).icon), null, null, null);
            tv.setCompoundDrawablePadding((int) UIUtil.dipToPix(mContext, 10));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            tv.setText(data.get(position).title);
            tv.setTextColor(textColor);

            return tv;
        }




        /**
         * Stores the reference without copying, so later changes to the caller's list show up here
         * after notifyDataSetChanged.
         */
        public void setData(ArrayList<MoreItem> data) {
            this.data = data;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }
    }
}
