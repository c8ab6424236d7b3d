/*
 * Callbacks a bitmap load reports to: a start with its placeholder, a failure, or the finished
 * bitmap.
 */
package com.sollenex.android.foundation.imagecache;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface SNBFImageLoadingListener {
    void onLoadingStart(Drawable placeHolder);
    void onLoadingFailed(Exception e);
    void onLoadingComplete(Bitmap resource);

}
