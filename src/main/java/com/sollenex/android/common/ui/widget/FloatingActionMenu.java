/*
 * Builds a bottom bar of tappable cells inside a vertical LinearLayout: a 1-pixel top border, then
 * a horizontal row that holds the cells. Colours come from XML attributes with resource defaults.
 * Each addItemView call builds one RelativeLayout cell with an icon and a label, sizes it by
 * weight and appends it to that row. Taps on regular cells go to the single
 * OnMenuItemSelectedListener with the item id kept in the cell's tag. initMoreItem adds one
 * special cell that opens a FloatPopWindow and addMoreItem fills that popup, so initMoreItem must
 * be called first; removeAllItems empties both.
 */
package com.sollenex.android.common.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollenex.android.common.ui.R;
import com.sollenex.android.common.ui.util.APICompatibleUtil;
import com.sollenex.android.common.ui.util.UIUtil;

import java.util.ArrayList;

/**
 * 底部菜单栏，可以用在Activity或者Fragment中
 */
public class FloatingActionMenu extends LinearLayout {


    public static final int DEFAULT_WEIGHT = 1;

    /**
     * 更多按钮的标识，该标识体现在tag值
     */
    private static final int MORE_ITEM_ID = 10000;

    /**
     * 资源id为空的标示符
     */
    private static final int NONE_RESOURCE = -1;
    /**
     * 默认的背景颜色
     */
    static final private int DEFAULT_BACKGROUND_COLOR = R.color.fam_default_background_color;

    /**
     * 默认的分割线的颜色.
     */
    static final private int DEFAULT_DIVIDER_COLOR = R.color.fam_default_divider_color;

    /**
     * 默认主体内容的颜色
     */
    static final private int DEFAULT_TEXT_COLOR = R.color.fam_default_text_color;

    /**
     * 某项选择时的回调函数
     */
    private OnMenuItemSelectedListener menuItemSelectedListener = null;
    /**
     * 背景色
     */
    private int mBackgroundColor;
    /**
     * 分割线的颜色
     */
    private int mDividerColor;
    /**
     * 字体颜色
     */
    private int mTextColor;

    /**
     * 样式缺省为水平
     */
    private int itemOrientation;

    /**
     * 按钮和正文间的结构
     */
    private int cellLayoutId = R.layout.floating_action_menu_item;

    /**
     * 容纳方块的layout
     */
    private LinearLayout containerView;

    /**
     * Created lazily by the first initMoreItem call. removeAllItems empties it but never discards
     * it, so its colours stay those of that first call.
     */
    private FloatPopWindow mMorePopupWindow;

    private ArrayList<String> mMoreItemList = new ArrayList<>();

    /**
     * Resource id from the pop_layout attribute, or 0 when the attribute is absent.
     */
    private int mPopLayout;

    public interface OnMenuItemSelectedListener {
        /**
         * For taps on regular cells the returned value is ignored; for popup selections it is
         * passed back to the FloatPopWindow.
         */
        public boolean onMenuItemSelected(View view, int itemId);
    }

    public FloatingActionMenu(Context context) {
        // Passes null attributes, so every colour falls back to its resource default.
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setAttrs must run before init, because the top border built there takes mDividerColor at
        // the moment it is created.
        setAttrs(context, attrs);
        init();
    }

    public FloatingActionMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAttrs(context, attrs);
        init();
    }

    /**
     * 设置默认背景色
     */
    public void setDefaultBackgroundColor(int backgroundColor) {
        // Only cells added after this call use the new colour; existing cells and an already
        // created popup keep theirs.
        mBackgroundColor = backgroundColor;
    }

    public void setDefaultTextColor(int textColor) {
        mTextColor = textColor;
    }

    public void setDividerColor(int dividerColor) {
        // The top border was coloured at construction, so this affects only dividers and a popup
        // created afterwards.
        mDividerColor = dividerColor;
    }

    /**
     * 初始化各类样式
     */
    private void setAttrs(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.floating_action_menu, 0, 0);
        // Each colour uses its XML attribute if present, otherwise the matching default colour
        // resource.
        mBackgroundColor = attributes.getColor(
                R.styleable.floating_action_menu_background_color, getResources().getColor(DEFAULT_BACKGROUND_COLOR));
        mDividerColor = attributes.getColor(
                R.styleable.floating_action_menu_divider_color, getResources().getColor(DEFAULT_DIVIDER_COLOR));
        mTextColor = attributes.getColor(R.styleable.floating_action_menu_text_color, getResources().getColor(DEFAULT_TEXT_COLOR));

        mPopLayout = attributes.getResourceId(R.styleable.floating_action_menu_pop_layout, 0);

        // Recycled only after every value has been read, since the TypedArray must not be used
        // after recycle.
        attributes.recycle();
    }

    /**
     * 初始化背景和分割线
     */
    private void init() {
        // Vertical, so the top border sits above the row of cells.
        setOrientation(VERTICAL);
        addBorderInTop();
    }

    /**
     * backward compatible so use warning annotation
     */
    @SuppressLint("NewApi")
    private void addBorderInTop() {
        View spaceLine = new View(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        spaceLine.setLayoutParams(params);
        spaceLine.setBackgroundColor(mDividerColor);
        addView(spaceLine);

        // Every cell and divider is later appended here, and addItemView and removeAllItems rely
        // on it existing from construction on.
        containerView = new LinearLayout(getContext());
        containerView.setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        containerView.setOrientation(LinearLayout.HORIZONTAL);
        addView(containerView);
    }

    //更多的  item View，也是一个item，只不过是用来显示更多而已，最好设在最后一个
    public View initMoreItem(String text, int imgResourceId, Bitmap imgBitmap, @ColorRes int bgColorId, @ColorRes int textColorId, int weight) {
        // Passes NONE_RESOURCE for bgResourceId and tags the cell with MORE_ITEM_ID.
        View moreView = addItemView(MORE_ITEM_ID, text, imgResourceId, imgBitmap, bgColorId, NONE_RESOURCE, textColorId, weight);
        // Only the first call builds the popup; colours passed on later calls are not applied to
        // it.
        if (mMorePopupWindow == null) {
            mMorePopupWindow = new FloatPopWindow(getContext());
            // NONE_RESOURCE falls back to the default colours, as in addItemView.
            mMorePopupWindow.setBackgroundColor(bgColorId != NONE_RESOURCE ? getResources().getColor(bgColorId) : mBackgroundColor);
            mMorePopupWindow.setTextColor(textColorId != NONE_RESOURCE ? getResources().getColor(textColorId) : mTextColor);
            mMorePopupWindow.setDividerColor(mDividerColor);
            mMorePopupWindow.setOnMenuItemSelectedListener(new OnMenuItemSelectedListener() {
                @Override
                public boolean onMenuItemSelected(View view, int itemId) {
                    // The listener field is read at tap time, so one set after initMoreItem still
                    // receives popup selections; with none set the popup gets false.
                    return menuItemSelectedListener != null && menuItemSelectedListener.onMenuItemSelected(view, itemId);
                }
            });
        }
        // Replaces the click listener addItemView installed, so this cell only shows the popup,
        // anchored on the tapped view.
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mMorePopupWindow.showPopMenu(view);
            }
        });
        return moreView;
    }

    public void addMoreItem(int id, int textResId, int imgResourceId) {
        addMoreItem(id, getResources().getString(textResId), imgResourceId);
    }

    /**
     * 添加更多item的
     * @param id item id
     * @param text 文字
     * @param imgResourceId item 图片
     */
    public void addMoreItem(int id, String text, int imgResourceId) {
        // Items added before initMoreItem are dropped silently, since no popup exists yet.
        if (mMorePopupWindow != null) {
            mMorePopupWindow.addItem(id,text, imgResourceId);
        }
    }

    public View addItemView(int id, String text) {
        // -1 equals NONE_RESOURCE, so the cell gets no icon, the default background and text
        // colours, and weight 1.
        return addItemView(id, text, -1, null, -1, -1, -1, 1);
    }

    public View addItemView(int id, String text, @ColorRes int bgColorId) {
        return addItemView(id, text, -1, null, bgColorId, NONE_RESOURCE, -1, 1);
    }

    public View addItemView(int id, String text, @ColorRes int bgColorId, @ColorRes int textColorId) {
        return addItemView(id, text, -1, null, bgColorId, NONE_RESOURCE, textColorId, 1);
    }

    public View addItemView(int id, String text, @ColorRes int bgColorId, @ColorRes int textColorId, float weight) {
        return addItemView(id, text, -1, null, bgColorId, NONE_RESOURCE, textColorId, weight);
    }

    public View addItemView(int id, String text, int imgResourceId, @ColorRes int bgColorId, @ColorRes int textColorId) {
        return addItemView(id, text, imgResourceId, null, bgColorId, NONE_RESOURCE, textColorId, 1);
    }

    public View addItemView(int id, String text, Bitmap imgBitmap, @ColorRes int bgColorId, @ColorRes int textColorId) {
        return addItemView(id, text, NONE_RESOURCE, imgBitmap, bgColorId, NONE_RESOURCE, textColorId, 1);
    }

    /**
     * 添加item的主要方法
     * @param id 每个item的id
     * @param text 文字
     * @param imgResourceId 图片资源id
     * @param imgBitmap 图片bitmap
     * @param bgColorId 背景色
     * @param bgResourceId 背景资源id
     * @param textColorId 文字颜色
     * @param weight 比重（宽度）
     */
    public View addItemView(int id, String text, int imgResourceId, Bitmap imgBitmap,
                            @ColorRes int bgColorId, @DrawableRes int bgResourceId, @ColorRes int textColorId, float weight) {
        RelativeLayout cellLayout = new RelativeLayout(getContext());
        // The id is kept in a tag rather than set with setId; the click listener reads it back
        // from there.
        cellLayout.setTag(R.id.floating_action_tag_item_id,id);
        // Background priority is an explicit colour, then a drawable resource, then
        // mBackgroundColor; with both bgColorId and bgResourceId given, the colour wins and the
        // drawable is ignored.
        if (bgColorId != NONE_RESOURCE) {
            XmlCustomViewParams params = new XmlCustomViewParams();
            params.setRawBackgroundColor(getResources().getColor(bgColorId));
            params.setPressedBackgroundAlpha(25);
            APICompatibleUtil.setBackgroundDrawable(cellLayout, XmlCustomViewHelper.buildBackgroundDrawable(params));
        } else if (bgResourceId != NONE_RESOURCE) {
            cellLayout.setBackgroundResource(bgResourceId);
        } else {
            XmlCustomViewParams params = new XmlCustomViewParams();
            //使用默认值比较好
            params.setRawBackgroundColor(mBackgroundColor);
            params.setPressedBackgroundAlpha(25);
            APICompatibleUtil.setBackgroundDrawable(cellLayout, XmlCustomViewHelper.buildBackgroundDrawable(params));
        }
        int itemHeight = getResources().getDimensionPixelOffset(R.dimen.floating_action_menu_item_height);
        //这里需要重新设置一下比例
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, itemHeight, weight);
        cellLayout.setLayoutParams(layoutParams);
        cellLayout.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // init image view
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(imageViewLayoutParams);
        // A resource icon takes precedence over the bitmap; with neither, the ImageView stays
        // empty but is still placed in the layout.
        if (imgResourceId != NONE_RESOURCE) {
            imageView.setImageResource(imgResourceId);
        } else if (imgBitmap != null) {
            imageView.setImageBitmap(imgBitmap);
        }
        // Fixed id that the label's BELOW or RIGHT_OF rule points at; every cell reuses it, and
        // each RelativeLayout resolves it among its own children.
        imageView.setId(R.id.floating_action_image_view_id);
        cellLayout.addView(imageView);

        // init text view
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(textViewLayoutParams);
        textView.setText(text);
        //设置字体颜色
        if (textColorId != NONE_RESOURCE) {
            textView.setTextColor(getResources().getColor(textColorId));
        } else {
            textView.setTextColor(mTextColor);
        }
        // itemOrientation starts at 0, which is LinearLayout.HORIZONTAL, so the horizontal branch
        // applies unless setItemOrientation(VERTICAL) was called before this cell was added.
        if (itemOrientation == LinearLayout.VERTICAL) {
            imageViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            textViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            textViewLayoutParams.addRule(RelativeLayout.BELOW, imageView.getId());
            // Vertical cells put the label 2dp under the icon, at 11sp when an icon was given and
            // 17sp otherwise.
            textViewLayoutParams.topMargin = (int) UIUtil.dipToPix(getContext(), 2);
            // 根据是否有图片修改字体大小
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, imgResourceId > 0 || imgBitmap != null ? 11 : 17);
        } else {
            // Horizontal cells put the label 3dp right of the icon, always at 17sp.
            imageViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            textViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            textViewLayoutParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
            textViewLayoutParams.leftMargin = (int) UIUtil.dipToPix(getContext(), 3);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        }
        cellLayout.addView(textView);
        cellLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unboxes the Integer stored in the tag when the cell was built.
                int tag = (int) v.getTag(R.id.floating_action_tag_item_id );
                // MORE_ITEM_ID is never reported, so a regular item given id 10000 also stays
                // silent; the listener's boolean result is ignored here.
                if ( tag != MORE_ITEM_ID && menuItemSelectedListener != null) {
                    menuItemSelectedListener.onMenuItemSelected(v, tag);
                }
            }
        });
        //背景色的item视为一个chunk
        //如果bgColor为空，则按照默认处理
        if (bgColorId != NONE_RESOURCE && containerView.getChildCount() > 0) {
            // A divider goes only before a coloured cell that is not first: adding A with the
            // default background, B with a colour, then C with the default gives A | B C.
            addDivider();
        }
        containerView.addView(cellLayout);
        return cellLayout;
    }

    /**
     * backward compatible so use warning annotation
     */
    @SuppressLint("NewApi")
    private void addDivider() {
        View divider = new View(getContext());
        // 1 pixel wide and full row height, in the divider colour current when it is added.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
        divider.setLayoutParams(params);
        divider.setBackgroundColor(mDividerColor);
        containerView.addView(divider);
    }

    /**
     * 设置菜单点击的响应
     */
    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener menuItemSelectedListener) {
        // A later call replaces the earlier listener; null stops reporting for cells and the popup
        // alike.
        this.menuItemSelectedListener = menuItemSelectedListener;
    }

    /**
     * 清除所有item以及更多菜单中的item
     */
    public void removeAllItems() {
        // Removes cells and dividers, the more cell included; the popup object remains, so a later
        // initMoreItem reuses it.
        containerView.removeAllViews();
        if (mMorePopupWindow != null) {
            mMorePopupWindow.removeItem();
        }
    }

    public void setItemOrientation(int orientation) {
        // Read only when a cell is built, so cells already added keep their layout.
        this.itemOrientation = orientation;
    }


}
