/*
 * Horizontally scrolling row of tabs built from an array of titles. setTitles stores the titles,
 * sizes each tab so they share one screen width, and rebuilds the TabView children through
 * notifyDataSetChanged. select highlights one tab, posts a scroll that centres it, and can report
 * the choice to OnTabClickListener. Taps go through the same select path. A single notification
 * dot is tracked by notifyIndex, and rebuilt tabs keep it.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

public class SimpleTabIndicator extends HorizontalScrollView {

    private final LinearLayout mTabLayout;

    private Runnable mTabSelector;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        public void onClick(View view) {
            // Ignored when selectEnable is false. isSelected is computed before select updates
            // selectedIndex, so it reports whether the tapped tab was already selected. select is
            // then called with false so the listener is not notified twice.
            if (selectEnable) {
                TabView tabView = (TabView) view;
                int index = tabView.getIndex();
                if(onTabClickListener != null) {
                    onTabClickListener.onTabClick(SimpleTabIndicator.this, tabTitles[index], index, selectedIndex == index);
                }
                select(index, false);
                selectedIndex = index;
            }
        }
    };

    private String[] tabTitles;
    private boolean selectEnable = true;

    /**
     * Index last passed to select. It is clamped when the tab list shrinks and is reused by
     * onMeasure to recentre.
     */
    private int mSelectedTabIndex;

    private int textHorizontalMargin;

    /**
     * Width given to every tab on creation. It stays WRAP_CONTENT until setTabWidth or
     * setTabCountInOneScreen replaces it.
     */
    private int tabWidth = LayoutParams.WRAP_CONTENT;

    /**
     * -1 until the first select; onLayout and getCurrentItem read it.
     */
    private int selectedIndex = -1;

    private static final int PADDING_LEFT = 10;
    private static final CharSequence EMPTY_TITLE = "";

    /**
     * Index of the tab showing the dot, or -1 for none.
     */
    private int notifyIndex = -1;


    public interface OnTabClickListener {
        //index 从0开始
        void onTabClick(SimpleTabIndicator tabIndicator, String text, int index, boolean isSelected);
    }

    private OnTabClickListener onTabClickListener;
    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }

    public SimpleTabIndicator(Context context) {
        this(context, null);
    }

    public SimpleTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabPageIndicator, 0, 0);
        // Defaults to 0 when the TabPageIndicator attribute is absent.
        textHorizontalMargin = a.getDimensionPixelOffset(R.styleable.TabPageIndicator_text_horizontal_margin, 0);

        mTabLayout = new LinearLayout(context);
        addView(mTabLayout, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact width means the parent fixes the size, so the viewport is filled and tabs
        // stretch to that width.
        final boolean lockedExpanded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);

        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        // After a width change the earlier scroll offset no longer centres the selected tab, so
        // the selection is applied again.
        if (lockedExpanded && oldWidth != newWidth) {
            // Recenter the tab display if we're at a new (scrolled) position
            select(mSelectedTabIndex, false);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs on every layout so tabs rebuilt by notifyDataSetChanged get the selected look and
        // scroll position back.
        if (selectedIndex != -1) {
            select(selectedIndex, false);
        }
    }

    private void animateToTab(final int position) {
        final View tabView = mTabLayout.getChildAt(position);
        // A pending scroll is cancelled so only the latest target is scrolled to.
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
        mTabSelector = new Runnable() {
            public void run() {
                // Centres the tab: a tab at left 300 and width 100 in a 400-wide view gives 300 -
                // (400 - 100) / 2 = 150, putting the tab's centre at 150 + 200 = 350.
                final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                mTabSelector = null;
            }
        };
        // Posted so the scroll runs after layout, when tab positions are known.
        post(mTabSelector);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTabSelector != null) {
            // A scroll still pending is posted again when the view returns to a window, and
            // removed on detach.
            post(mTabSelector);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTabSelector != null) {
            removeCallbacks(mTabSelector);
        }
    }

    private void addTab(int index, CharSequence text) {
        final TabView tabView = new TabView(getContext(), index);
        tabView.setFocusable(true);
        tabView.setOnClickListener(mTabClickListener);
        tabView.setText(text);
        mTabLayout.addView(tabView);
        // Layout params are edited after addView, because the LinearLayout supplies them when the
        // child is added.
        final ViewGroup.LayoutParams params = tabView.getLayoutParams();

        params.width = tabWidth;
        params.height = LayoutParams.MATCH_PARENT;
        tabView.setLayoutParams(params);
    }

    /**
     * A null array leaves the existing tabs and their titles in place, and an empty one shows no
     * tabs. Otherwise every title is sized to share one screen width.
     */
    public void setTitles(String[] titles){
        if(titles != null){
            this.tabTitles = titles;
            if (titles.length > 0) {
                setTabCountInOneScreen(titles.length);
            }
            notifyDataSetChanged();
        }
    }

    public void notifyDataSetChanged() {
        // Rebuilds every tab from tabTitles, with null titles shown as empty text.
        mTabLayout.removeAllViews();
        if(tabTitles == null || tabTitles.length == 0){
            return;
        }else{
            final int count = tabTitles.length;
            for (int i = 0; i < count; i++) {
                CharSequence title = tabTitles[i];
                if (title == null) {
                    title = EMPTY_TITLE;
                }
                addTab(i, title);
            }
            // Keeps the remembered index inside the new list: with 3 titles an old index of 5
            // becomes 2.
            if (mSelectedTabIndex >= count) {
                mSelectedTabIndex = count - 1;
            }
            requestLayout();
        }
    }

    /**
     * @param item
     * @param clickListenerEnable 是否激活监听事件
     */
    public void select(int item, boolean clickListenerEnable) {
        mSelectedTabIndex = item;
        final int tabCount = mTabLayout.getChildCount();
        // Exactly one child is marked selected, and only that one is scrolled to.
        for (int i = 0; i < tabCount; i++) {
            final View child = mTabLayout.getChildAt(i);
            final boolean isSelected = (i == item);
            child.setSelected(isSelected);
            if (isSelected) {
                animateToTab(item);
            }
        }
        if(clickListenerEnable){
            if(onTabClickListener != null){
                // The listener sees isSelected as whether item was already the selected tab, since
                // selectedIndex is updated afterwards.
                onTabClickListener.onTabClick(this, tabTitles[item], item, selectedIndex == item);
            }
        }
        selectedIndex = item;
    }

    public int getCurrentItem() {
        return selectedIndex;
    }

    public void select(String title) {
        if (tabTitles == null || tabTitles.length == 0) {
            return;
        }
        int index = Arrays.asList(tabTitles).indexOf(title);
        // An unknown title falls back to the first tab, and the listener is notified either way.
        if (index < 0) {
            index = 0;
        }
        select(index, true);
    }

    public void showNotifyPoint(String title) {
        if (tabTitles == null || tabTitles.length == 0) {
            return;
        }
        // indexOf gives -1 for an unknown title, which has no tab to mark.
        int index = Arrays.asList(tabTitles).indexOf(title);
        if (index < 0) {
            return;
        }
        showNotifyPoint(index);
    }

    public void hideNotifyPoint(String title) {
        if (tabTitles == null || tabTitles.length == 0) {
            return;
        }
        int index = Arrays.asList(tabTitles).indexOf(title);
        if (index < 0) {
            return;
        }
        hideNotifyPoint(index);
    }

    public void showNotifyPoint(int index) {
        // Only one tab carries the dot, so the previous one is hidden first.
        TabView oldTabView = (TabView)mTabLayout.getChildAt(notifyIndex);
        if (oldTabView != null) {
            oldTabView.hideNotifyPoint();
        }
        notifyIndex = index;
        TabView tabView = (TabView)mTabLayout.getChildAt(index);
        tabView.showNotifyPoint();
    }

    public void hideNotifyPoint(int index) {
        // Clears notifyIndex whatever index is passed, and hides the dot only on that tab.
        notifyIndex = -1;
        TabView tabView = (TabView)mTabLayout.getChildAt(index);
        tabView.hideNotifyPoint();
    }

    public void setTabWidth(int tabWidth) {
        this.tabWidth = tabWidth;
        // Changing the width rebuilds all tabs so each gets the new layout params.
        notifyDataSetChanged();
    }

    /**
     * 设置一页有多少个tabitem，注：使用此方式设置个数的话，则为等分一行
     * @param count
     */
    public void setTabCountInOneScreen(int count) {
        if(tabTitles == null || tabTitles.length == 0){
            // Needs titles first, because the width is divided among them.
            throw new RuntimeException("must set count after set titles");
        }
        int tabWidth;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth;
        // Display.getSize exists from API 13; older releases use the deprecated getWidth.
        if(Build.VERSION.SDK_INT >= 13) {
            Point point = new Point();
            display.getSize(point);
            screenWidth = point.x;
        } else {
            screenWidth = display.getWidth();
        }
        // Width is the screen width over the smaller of count and the title count. On a 1080-pixel
        // screen with count 4, 5 titles give 270 each and 3 titles give 360 each.
        int tabCount = tabTitles.length;
        if(tabCount >= count) {
            tabWidth = screenWidth / count;
        } else {
            tabWidth = screenWidth / tabCount;
        }

        setTabWidth(tabWidth);
    }

    public void setSelectEnable(boolean selectEnable) {
        this.selectEnable = selectEnable;
    }

    public static void setBackgroundAndKeepPadding(View v, Drawable background, Context context) {
        final Rect rect = new Rect();
        // Adds the drawable's own padding to the view's current padding. For example, 8 plus 4
        // gives 12 on that side.
        background.getPadding(rect);
        final int top = v.getPaddingTop() + rect.top;
        final int left = v.getPaddingLeft() + rect.left;
        final int right = v.getPaddingRight() + rect.right;
        final int bottom = v.getPaddingBottom() + rect.bottom;
        v.setBackgroundDrawable(background);

        // Padding is reapplied after setBackgroundDrawable, since setting a background can replace
        // the view's padding.
        v.setPadding(left, top, right, bottom);
    }

    /**
     * One tab: a text label, a notification dot and a selection border inflated from
     * simple_tab_indicator_view.
     */
    private class TabView extends FrameLayout {

        private int mIndex;
        private TextView textView;
        private View notifyView;
        private View borderView;

        public TabView(Context context, int index) {
            super(context);
            mIndex = index;

            LayoutInflater factory = LayoutInflater.from(context);
            factory.inflate(R.layout.simple_tab_indicator_view, this, true);

            textView = (TextView)findViewById(R.id.text);
            notifyView = findViewById(R.id.notify);
            borderView = findViewById(R.id.border);

            // The dot is shown when this index matches notifyIndex, so a tab rebuilt by
            // notifyDataSetChanged keeps the dot.
            if(mIndex == notifyIndex) {
                notifyView.setVisibility(VISIBLE);
            } else {
                notifyView.setVisibility(INVISIBLE);
            }

        }

        public void showNotifyPoint() {
            notifyView.setVisibility(VISIBLE);
        }

        public void hideNotifyPoint() {
            notifyView.setVisibility(INVISIBLE);
        }

        private void setText(CharSequence text) {
            textView.setText(text);
        }

        private void setCompoundDrawablesWithIntrinsicBounds(int left, int top, int right, int bottom) {
            textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }

        public int getIndex() {
            return mIndex;
        }

        private void setTextColor(ColorStateList color) {
            textView.setTextColor(color);
        }

        @Override
        public void setSelected(boolean selected) {
            // A selected tab gets blu_level2 bold text and a visible border. An unselected tab
            // takes its text colour from the theme's attr_text_level2_color, uses the regular
            // typeface and hides the border.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[]{R.attr.attr_text_level2_color});
            if (selected) {
                textView.setTextColor(getResources().getColor(R.color.blu_level2));
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                borderView.setVisibility(VISIBLE);
            } else {
                textView.setTextColor(getResources().getColor(a.getResourceId(0, 0)));
                textView.setTypeface(Typeface.DEFAULT);
                borderView.setVisibility(GONE);
            }
            a.recycle();
        }
    }
}
