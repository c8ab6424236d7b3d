/*
 * Declares the header view and header id needed for each list position, on top of the ordinary
 * list adapter methods.
 */
package com.sollenex.android.common.ui.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {

    View getHeaderView(int position, View convertView, ViewGroup parent);

    long getHeaderId(int position);
}
