/*
 * Keeps all sections' items in one flat list and records the flat index where each section begins.
 * Section lookups for fast scrolling and sticky header ids both come from those start offsets.
 * Sections must be added in order through addSection, and subclasses supply the row and header
 * views.
 */
package com.sollenex.android.common.ui.stickylistheaders;

import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.List;

public abstract class SNBStickyListHeadersAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    protected List<Integer> sectionIndices = new ArrayList<Integer>();
    protected List<Object> data = new ArrayList<Object>();

    protected List<String> mSectionLetters = new ArrayList<String>();

    public void addSection(List<Object> newSectionData, String title) {

        // The start offset is the list size before appending, so the offsets stay ascending.
        // Example: sections of 3 and 4 items give offsets [0, 3] and 7 items in all.
        sectionIndices.add(data.size());

        data.addAll(newSectionData);

        mSectionLetters.add(title);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return (data != null) && (data.size() > i) && (i >= 0) ? data.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public Object[] getSections() {
        return mSectionLetters.toArray();
    }

    @Override
    public int getPositionForSection(int i) {
        return sectionIndices.get(i);
    }

    @Override
    public int getSectionForPosition(int i) {
        // Finds the first section that starts after the position and returns the section before
        // it. With offsets [0, 3, 7], position 5 returns 1, position 0 returns 0 and position 9
        // falls through to 2. With no sections it returns -1.
        for (int j = 0; j < sectionIndices.size(); j++) {
            if (i < sectionIndices.get(j)) {
                return j - 1;
            }
        }
        return sectionIndices.size() - 1;
    }

    @Override
    public long getHeaderId(int position) {
        // The section index is the header id, so every row of one section maps to the same id.
        return getSectionForPosition(position);
    }
}
