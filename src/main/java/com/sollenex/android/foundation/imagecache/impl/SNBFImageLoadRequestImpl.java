/*
 * Implements image requests on Glide. load creates a Glide request for the URL and keeps it in
 * drawableTypeRequest, which placeholder, error and into then configure or run, so load must come
 * first on each instance. loadSync skips that field and wraps a Glide file download in a
 * forwarding SNBFFutureTarget. The listener forms of into load a Bitmap and hand it to an
 * SNBFImageLoadingListener.
 */
package com.sollenex.android.foundation.imagecache.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.sollenex.android.foundation.imagecache.SNBFFutureTarget;
import com.sollenex.android.foundation.imagecache.SNBFImageLoadRequest;
import com.sollenex.android.foundation.imagecache.SNBFImageLoadingListener;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SNBFImageLoadRequestImpl implements SNBFImageLoadRequest {

    /**
     * Null until load runs; each later load replaces it, so builder settings apply only to the
     * latest URL.
     */
    private DrawableTypeRequest drawableTypeRequest = null;

    /**
     * Package-private, so only code in this package can create instances.
     */
    SNBFImageLoadRequestImpl(){}

    @Override
    public SNBFImageLoadRequest load(Context context, String url) {
        drawableTypeRequest = Glide.with(context).load(url);
        return this;
    }

    @Override
    public SNBFFutureTarget<File> loadSync(Context context, String url) {
        // Requesting SIZE_ORIGINAL on both axes caches the file without resizing; the future's
        // get() yields that File.
        FutureTarget<File>  target = Glide.with(context).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        return convertToSNBFFutureTarget(target);
    }

    @Override
    public SNBFImageLoadRequest placeholder(int resourceId) {
        drawableTypeRequest.placeholder(resourceId);
        return this;
    }

    @Override
    public SNBFImageLoadRequest placeholder(Drawable drawable) {
        drawableTypeRequest.placeholder(drawable);
        return this;
    }

    @Override
    public SNBFImageLoadRequest error(Drawable drawable) {
        drawableTypeRequest.error(drawable);
        return this;
    }

    @Override
    public SNBFImageLoadRequest error(int resId) {
        drawableTypeRequest.error(resId);
        return this;
    }

    @Override
    public void into(ImageView imageView) {
        // Hands the configured request to Glide, which shows the result in the view.
        drawableTypeRequest.into(imageView);
    }

    @Override
    public void into(final  SNBFImageLoadingListener listener) {
        // asBitmap makes this a bitmap request; the no-argument SimpleTarget asks for the original
        // size, and because onLoadStarted is not overridden, onLoadingStart is never called here.
        drawableTypeRequest.asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                //将获取到的bitmap 图片传递出去
                listener.onLoadingComplete(bitmap);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                //失败时调用
                listener.onLoadingFailed(e);
            }
        });
    }

    @Override
    public void into(final SNBFImageLoadingListener listener, int requireWidth, int requireHeight) {
        // Passing requireWidth and requireHeight to SimpleTarget makes Glide load the bitmap for
        // that target size instead of the original.
        drawableTypeRequest.asBitmap().into(new SimpleTarget<Bitmap>(requireWidth, requireHeight) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                listener.onLoadingComplete(bitmap);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                //失败时调用
                listener.onLoadingFailed(e);
            }

            // Only this form forwards the start callback, giving the listener the placeholder set
            // earlier.
            @Override
            public void onLoadStarted(Drawable placeholder) {
                listener.onLoadingStart(placeholder);
            }
        });
    }

    @Override
    public DrawableRequestBuilder toGlideApi() {
        // Returns the live builder, so changes made through it affect this request; null if load
        // has not run.
        return drawableTypeRequest;
    }

    /**
     * Adapter that forwards every Future method and clear to the Glide target unchanged, so
     * cancellation and blocking get follow Glide's behaviour.
     */
    private SNBFFutureTarget<File> convertToSNBFFutureTarget(final FutureTarget<File> target) {
          return new SNBFFutureTarget<File>() {

              @Override
              public void clear() {
                  target.clear();
              }

              @Override
              public boolean cancel(boolean mayInterruptIfRunning) {
                  return target.cancel(mayInterruptIfRunning);
              }

              @Override
              public boolean isCancelled() {
                  return target.isCancelled();
              }

              @Override
              public boolean isDone() {
                  return target.isDone();
              }

              @Override
              public File get() throws InterruptedException, ExecutionException {
                  return target.get();
              }

              @Override
              public File get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
                  return target.get(timeout, unit);
              }
          };
    }
}
