/*
 * Fluent builder for one image request: load sets the source, placeholder and error decorate it
 * and return the request for chaining, and an into call ends it by delivering to a view or a
 * listener.
 */
package com.sollenex.android.foundation.imagecache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;

import java.io.File;

/**
 * 创建图片请求实例的接口
 */

public interface SNBFImageLoadRequest {
    /**
     * 异步获取图片, 并且把图片缓存入到图片缓存
     * @param context
     * @param url
     * @return
     */
    SNBFImageLoadRequest load(Context context, String url);

    /**
     * 同步获取图片, 并且把图片缓存入到图片缓存, 调用这个接口必须要在子线程进行，否则抛出异常
     * @param context
     * @param url
     * @return
     */
    SNBFFutureTarget<File> loadSync(Context context, String url);

    SNBFImageLoadRequest placeholder(int resourceId);

    SNBFImageLoadRequest placeholder(Drawable drawable);

    SNBFImageLoadRequest error(Drawable drawable);

    SNBFImageLoadRequest error(int resId);

    void into(ImageView imageView);
    void into(final  SNBFImageLoadingListener listener);
    //将图片从缓存中拿出来之前 将图片调整到指定的宽和高
    void into(final SNBFImageLoadingListener listener, int requireWidth, int requireHeight);

    /**
     * Exposes the underlying Glide builder for options this interface does not cover.
     */
    DrawableRequestBuilder toGlideApi();
}
