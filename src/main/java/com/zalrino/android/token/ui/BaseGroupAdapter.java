/*
 * Base list adapter that keeps its rows in one ArrayList, group, which starts null and is created
 * on first use by getGroup and the mutators; getCount and isEmpty treat null as no rows. Callers
 * replace the data with setGroup, which keeps their list object, or with setCurrentGroup, which
 * copies into the current list. They append with addGroup and addUniqueGroup, and each call is
 * followed by an adapter notification. Item ids are positions, and getView only supplies an
 * inflated row view for overriding code to fill.
 */
package com.zalrino.android.token.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseGroupAdapter<T> extends BaseAdapter {

    /**
     * Set only by the two-argument constructor; with the one-argument form it stays 0 unless a
     * subclass assigns it before getView runs.
     */
    protected int mLayoutToInflate;
    //列表数据
    protected ArrayList<T> group = null;
    protected boolean isScrolling = false;

    private Context mContext;


    public interface ItemActionListener {
        /**
         * 点击Item进行操作
         *
         * @param position 被点击的Item位置
         */
        void onPerform(int position);
    }

    public BaseGroupAdapter(Context context) {
        mContext = context;
    }

    public BaseGroupAdapter(Context context, int layout) {
        this(context);
        this.mLayoutToInflate = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it carries a tag, so whatever sets the tag decides
        // whether rows get recycled.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mLayoutToInflate, parent, false);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return group == null ? 0 : group.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list or an out-of-range position both return null rather than throwing.
        try {
            return group.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which change as items are added or replaced.
        return false;
    }

    @Override
    public boolean isEmpty() {
        return group == null ? true : group.isEmpty();
    }

    /**
     * 设置显示数据
     *
     * @param updatedGroup
     */
    public void setGroup(ArrayList<T> updatedGroup) {
        this.group = updatedGroup;
        // Invalidated rather than changed, since the whole list is swapped; the caller's list
        // object is kept, so later edits to it reach the adapter.
        notifyDataSetInvalidated();
    }

    /**
     * 设置显示数据
     *
     * @param updatedGroup
     */
    public void setCurrentGroup(ArrayList<T> updatedGroup) {
        // Copies into the current list. If that list came from setGroup, the caller's own list is
        // cleared and refilled; the current list itself, handed back, already holds its items. A
        // null updatedGroup throws from addAll.
        if (group == null) {
            group = new ArrayList<T>();
        }

        if (group != updatedGroup) {
            group.clear();
            group.addAll(updatedGroup);
        }
        notifyDataSetChanged();
    }

    /**
     * 获取当前显示数据集合
     *
     * @return
     */
    public ArrayList<T> getGroup() {
        // Creating the list here hands callers a live list; edits made to it directly still need
        // notifyDataSetChanged to show.
        if (group == null) {
            group = new ArrayList<T>();
        }
        return group;
    }

    /**
     * 添加显示数据
     *
     * @param addGroup
     */
    public void addGroup(ArrayList<T> addGroup) {
        if (group == null) {
            group = new ArrayList<T>();
        }

        if (addGroup != null) {
            group.addAll(addGroup);
            notifyDataSetChanged();
        }
    }

    public void addUniqueGroup(ArrayList<T> addGroup) {
        if (group == null) {
            group = new ArrayList<T>();
        }

        if (addGroup != null) {
            for (int i = 0; i < addGroup.size(); i++) {
                // contains compares with equals, so items equal to one already present are
                // skipped, including repeats inside addGroup; it notifies even if nothing was
                // added.
                if (!group.contains(addGroup.get(i))) {
                    group.add(addGroup.get(i));
                }
            }
            notifyDataSetChanged();
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 设置列表是否处于滑动状态
     *
     * @param scrolling
     */
    public void setScrolling(boolean scrolling) {
        isScrolling = scrolling;
    }
}
