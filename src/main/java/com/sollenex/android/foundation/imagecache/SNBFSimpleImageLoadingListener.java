/*
 * Listener base with empty start and failure callbacks, so subclasses need only implement
 * onLoadingComplete.
 */
package com.sollenex.android.foundation.imagecache;

import android.graphics.drawable.Drawable;

public abstract class SNBFSimpleImageLoadingListener implements SNBFImageLoadingListener {

    @Override
    public  void onLoadingStart(Drawable placeHolder) {}

    @Override
    public  void onLoadingFailed(Exception e) {}
}
