package com.sollenex.android.foundation.imagecache;

import android.content.Context;

import java.io.File;

/**
 * 图片存入到缓存的接口
 */

public interface SNBFImageLoad {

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

    /**
     * 清除内存缓存
     * @param context
     */
    void clearMemory(Context context);

    /**
     * 清除磁盘缓存
     * @param context
     */
    void clearDiskCache(Context context);


}
