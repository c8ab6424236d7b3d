/*
 * Holds loader settings as a mutable builder: each with or enable method overwrites one field and
 * returns this same instance, so calls chain and the last call for a field wins. Outside code can
 * read every field but can set it only through these methods.
 */
package com.rensara.framework.image

import android.graphics.Bitmap
import com.rensara.framework.network.interceptor.BaseHeaderInterceptor

class ImageLoaderOptions : IImageLoaderOptions {

    var headerInterceptor: BaseHeaderInterceptor? = null
        private set
    /**
     * Only one loader interceptor is kept; a later withLoaderInterceptor call replaces the earlier
     * one.
     */
    var loaderInterceptor: BaseLoaderInterceptor? = null
        private set
    var cacheDir: String = "image_cache"
        private set
    /**
     * 50 * 1024 * 1024L is 52,428,800 bytes, or 50 MiB; the L suffix makes the final product a
     * Long.
     */
    var cacheSize: Long = 50 * 1024 * 1024L
        private set
    var smallCacheDir: String = "image_small_cache"
        private set
    /**
     * 10 MiB, or 10,485,760 bytes, for the small cache.
     */
    var smallCacheSize: Long = 10 * 1024 * 1024L
        private set
    /**
     * RGB_565 stores two bytes per pixel with no alpha channel, half the memory of ARGB_8888.
     */
    var decodeFormat: Bitmap.Config = Bitmap.Config.RGB_565
        private set
    var isDownSampling: Boolean = true
        private set
    var isNetworkResize: Boolean = true
        private set

    override fun withCacheSize(size: Long): ImageLoaderOptions {
        this.cacheSize = size
        return this
    }

    override fun withCacheDir(dirName: String): ImageLoaderOptions {
        this.cacheDir = dirName
        return this
    }

    override fun withSmallCacheSize(size: Long): ImageLoaderOptions {
        this.smallCacheSize = size
        return this
    }

    override fun withSmallCacheDir(dirName: String): ImageLoaderOptions {
        this.smallCacheDir = dirName
        return this
    }

    override fun withDecodeFormat(format: Bitmap.Config): ImageLoaderOptions {
        this.decodeFormat = format
        return this
    }

    override fun enableDownSampling(downSampling: Boolean): ImageLoaderOptions {
        this.isDownSampling = downSampling
        return this
    }

    override fun enableNetworkResize(networkResize: Boolean): ImageLoaderOptions {
        this.isNetworkResize = networkResize
        return this
    }

    override fun <T : BaseLoaderInterceptor> withLoaderInterceptor(loaderInterceptor: T): ImageLoaderOptions {
        this.loaderInterceptor = loaderInterceptor
        return this
    }

    override fun withHeaderInterceptor(headerInterceptor: BaseHeaderInterceptor): ImageLoaderOptions {
        this.headerInterceptor = headerInterceptor
        return this
    }
}
