/*
 * Builds a drop-down popup menu from a list of PopMenuItem. Each item becomes a view, either a
 * default text view or one from an ItemLayoutParser, with 1 px lines between them, inside an
 * inflated frame that has an arrow. Clicking an item can keep it marked as selected, reports its
 * itemKey to the listener, and closes the popup. showPopMenu anchors the popup under a view, dims
 * the window to 0.8 alpha until it closes, and moves the arrow to the anchor's side. An empty list
 * inflates nothing, so showPopMenu does nothing.
 */
package com.sollenex.android.common.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollenex.android.common.ui.R;
import com.sollenex.android.common.ui.util.UIUtil;

import java.util.ArrayList;

/**
 * 弹出菜单
 */
public class PopMenuWindow {

    /**
     * 菜单选项点击事件
     */
    public interface OnPopMenuItemClickListener {
        /**
         * Receives the itemKey stored as the clicked view's tag.
         */
        public void onPopMenuItemClick(String itemKey);
    }

    /**
     * 菜单项点击事件
     */
    private View.OnClickListener mMenuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Selection and the listener run before dismiss, so the listener sees the click before
            // the anchor is deselected and the window dimming is removed.
            setSelected(view);
            mPopMenu.dismiss();
        }
    };
    /**
     * Used for inflating, theme colours and the window whose alpha is changed.
     */
    private Activity mActivity;
    /**
     * 菜单item集合
     */
    private ArrayList<PopMenuItem> mMenuList;
    /**
     * 菜单项itemView集合
     */
    private LinearLayout mMenuContainer;
    private PopupWindow mPopMenu;
    private OnPopMenuItemClickListener mOnPopMenuItemClickListener;
    /**
     * 是否需要响应选中事件(若需要，一个选项选中后，再次只能更改选中，不可取消选中)
     */
    private boolean needSaveSelectedItem;
    /**
     * 默认选中的选项
     */
    private View mDefaultSelectedItem;
    /**
     * 使用过程中被选中的选项
     */
    private View mSelectedItem;
    private FrameLayout mMenuView;
    private View mArrowView;
    /**
     * item布局解析者
     */
    private ItemLayoutParser mLayoutParser;

    /**
     * Defaults to not keeping a selection.
     */
    public PopMenuWindow(Activity activity, ArrayList<PopMenuItem> menuList) {
        this(activity, menuList, false);
    }

    public PopMenuWindow(Activity activity, ArrayList<PopMenuItem> menuList, boolean needSaveSelectedItem) {
        mMenuList = menuList;
        mActivity = activity;
        this.needSaveSelectedItem = needSaveSelectedItem;
        // initData runs after rendering, so the first item marked isSelected starts highlighted.
        init();
        initData();
    }


    /**
     * 设置是否需要保存选中项
     * 默认：false
     */
    public void setNeedSaveSelectedItem(boolean needSaveSelectedItem) {
        // Changes only how later clicks are treated; the current highlight stays as it is.
        this.needSaveSelectedItem = needSaveSelectedItem;
    }

    /**
     * 设置菜单项点击事件
     */
    public void setOnPopMenuItemClickListener(OnPopMenuItemClickListener onPopMenuItemClickListener) {
        mOnPopMenuItemClickListener = onPopMenuItemClickListener;
    }

    /**
     * 设置item view 解析者
     */
    public void setItemLayoutParser(ItemLayoutParser layoutParser) {
        mLayoutParser = layoutParser;
        // An empty item list has no container; the rebuilt views get the default selection again.
        if (mMenuContainer != null) {
            renderList();
            initData();
        }
    }

    /**
     * 初始化菜单
     */
    private void init() {
        // With an empty list the menu view, arrow and container stay null, and other methods check
        // for that.
        if (!mMenuList.isEmpty()) {
            mMenuView = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.widget_order_select_menu, null);
            mArrowView = mMenuView.findViewById(R.id.pop_menu_arrow);
            mMenuContainer = (LinearLayout) mMenuView.findViewById(R.id.pop_menu_container);
            renderList();
        }
    }

    /**
     * 根据菜单项个数动态手动添加布局
     */
    private void renderList() {
        // Rebuilds every item view, so a parser set later replaces the default TextViews, and the
        // default selection is picked again among them.
        mMenuContainer.removeAllViews();
        mDefaultSelectedItem = null;
        for (PopMenuItem item : mMenuList) {
            View itemView;
            if (mLayoutParser == null) {
                itemView = getView(mActivity,item);
            } else {
                itemView = mLayoutParser.getView(mActivity,item);
            }
            // A null view stops rendering, so that item and all later items are left out.
            if (itemView == null) {
                break;
            }
            itemView.setOnClickListener(mMenuItemClickListener);
            // The itemKey tag is what click reports and setSelectedItem match on; the dividers
            // have no tag.
            itemView.setTag(item.itemKey);
            // Only the first item with isSelected becomes the default selection.
            if (item.isSelected && mDefaultSelectedItem == null) {
                mDefaultSelectedItem = itemView;

            }

            mMenuContainer.addView(itemView);

            // No divider is added after the last item.
            if (mMenuList.indexOf(item) == mMenuList.size() - 1) {
                break;
            }

            //item view间加分割线
            TextView line = new TextView(mActivity);
            // The divider is 1 px high, and its 36 px side margins are also raw pixels, not dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1
            );
            params.gravity = Gravity.CENTER;
            params.leftMargin = 36;
            params.rightMargin = 36;
            line.setLayoutParams(params);
            line.setBackgroundColor(UIUtil.getAttrColor(R.attr.attr_bg_line, mActivity));
            mMenuContainer.addView(line);

        }
    }

    /**
     * 获得菜单文字样式
     */
    public View getView(final Context content, PopMenuItem item) {
        // Default item view: a text view that takes its normal, selected and disabled colours from
        // the item, so the selected state changes its colour.
        XmlCustomViewParams params = new XmlCustomViewParams();
        params.setRawTextColor(item.itemTextColor);
        params.setSelectedTextColor(item.itemSelectColor);
        params.setDisableTextColor(item.itemDisableColor);
        XmlCustomTextView tv = new XmlCustomTextView(content, params);
        // The padding is in pixels, while the text size is 15 dip.
        tv.setPadding(90, 24, 90, 24);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        tv.setText(item.itemName);
        return tv;
    }

    /**
     * Left gravity is the default.
     */
    public void showPopMenu(View v) {
        showPopMenu(v, Gravity.LEFT);
    }

    public void showPopMenu(final View view, int gravity) {
        //防止重复点击
        if (mMenuView == null || (mPopMenu != null && mPopMenu.isShowing())) {
            // Returns when the list was empty or the popup is already open, so repeated taps don't
            // stack popups.
            return;
        }
        // The anchor stays selected until the dismiss listener clears it.
        view.setSelected(true);
        // A new focusable PopupWindow wraps the same menu view on each show.
        mPopMenu = new PopupWindow(mMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is set so touches outside the popup can close it.
        mPopMenu.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.transparent));

        mPopMenu.setOutsideTouchable(true);
        // The overload that takes gravity is used only when SDK_INT is above 19; older versions
        // ignore the gravity. Both pull the popup 20 px up over the anchor.
        if (Build.VERSION.SDK_INT > 19) {
            mPopMenu.showAsDropDown(view, 0, -20, gravity);
        } else {
            mPopMenu.showAsDropDown(view, 0, -20);
        }
        // Dismissal restores the window alpha to 1.0 and deselects the anchor.
        mPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view.setSelected(false);
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                mActivity.getWindow().setAttributes(lp);
            }
        });
        setArrowViewPosition(view);

        // 设置背景半透明
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        // The window is dimmed only after the popup is shown.
        lp.alpha = 0.8f;
        mActivity.getWindow().setAttributes(lp);

    }

    /**
     * 根据菜单显示位置，调整三角位置
     */
    private void setArrowViewPosition(View view) {
        // The arrow goes to the side of the screen where the anchor's centre lies.
        if (mArrowView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // This is the check x + width/2 < screen/2 doubled. On a 1080 px screen, an anchor at
            // x=100 with width 200 gives 400, so LEFT; x=800 gives 1800, so RIGHT.
            if (location[0] * 2 + view.getWidth() < UIUtil.getScreenWidth(mActivity)) {
                ((FrameLayout.LayoutParams) mArrowView.getLayoutParams()).gravity = Gravity.LEFT;
            } else {
                ((FrameLayout.LayoutParams) mArrowView.getLayoutParams()).gravity = Gravity.RIGHT;
            }
        }
    }

    private void setSelected(View view) {
        // When saving is on, the old view is deselected and the new one selected. Clicking the
        // selected item again keeps it selected instead of toggling it.
        if (needSaveSelectedItem) {
            if (mSelectedItem != null) {
                mSelectedItem.setSelected(false);
            }
            mSelectedItem = view;
            view.setSelected(true);
        }

        // The listener fires whether or not saving is on, including for selections made through
        // setSelectedItem.
        if (mOnPopMenuItemClickListener != null) {
            mOnPopMenuItemClickListener.onPopMenuItemClick((String) view.getTag());
        }


    }

    /**
     * 设置选中的条目
     */
    public void setSelectedItem(String tag) {
        // An empty item list has no container, and nothing to select.
        for (int i = 0; mMenuContainer != null && i < mMenuContainer.getChildCount(); i++) {
            // The divider lines have no tag and are skipped.
            if (mMenuContainer.getChildAt(i).getTag() == null) {
                continue;
            }
            // Tags are compared null-safely. Every matching child is selected and reported, so
            // with duplicate keys the last match stays selected.
            if (TextUtils.equals((String) mMenuContainer.getChildAt(i).getTag(), tag)) {
                setSelected(mMenuContainer.getChildAt(i));
            }
        }
    }

    /**
     * 初始化选中item
     */
    public void initData() {
        // Clears the current highlight and restores the default item, if any. It can be called to
        // reset the menu after user clicks.
        if (mSelectedItem != null) {
            mSelectedItem.setSelected(false);
            mSelectedItem = null;
        }
        if (mDefaultSelectedItem != null) {
            mDefaultSelectedItem.setSelected(true);
            mSelectedItem = mDefaultSelectedItem;
        }
    }

    /**
     * Data for one menu row. isSelected is read only when the views are built, and item is a free
     * payload for a custom ItemLayoutParser.
     */
    public static class PopMenuItem {
        public boolean isSelected;
        public String itemKey;
        public int itemTextColor;
        public int itemSelectColor;
        public int itemDisableColor;
        public String itemName;

        public Object item;

        public void setItemTextColor(int itemTextColor) {
            this.itemTextColor = itemTextColor;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }


        public void setItemKey(String itemKey) {
            this.itemKey = itemKey;
        }


        public void setItemSelectColor(int itemSelectColor) {
            this.itemSelectColor = itemSelectColor;
        }

        public void setItemDisableColor(int itemDisableColor) {
            this.itemDisableColor = itemDisableColor;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public Object getItem() {
            return item;
        }

        public void setItem(Object item) {
            this.item = item;
        }
    }


    /**
     * Builds the view for one item. Returning null stops rendering at that item.
     */
    public interface ItemLayoutParser {
        public View getView(Context context, PopMenuItem item);
    }
}
