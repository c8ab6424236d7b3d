/*
 * Describes chainable loader settings: size and directory name for a main and a small disk cache,
 * the bitmap decode format, down-sampling and network resize switches, and interceptors for
 * request headers and for image builders.
 */
package com.rensara.framework.image

import android.graphics.Bitmap
import com.rensara.framework.network.interceptor.BaseHeaderInterceptor

interface IImageLoaderOptions {
    fun withCacheSize(size: Long): IImageLoaderOptions

    fun withCacheDir(dirName: String): IImageLoaderOptions

    fun withSmallCacheSize(size: Long): IImageLoaderOptions

    fun withSmallCacheDir(dirName: String): IImageLoaderOptions

    fun withDecodeFormat(format: Bitmap.Config): IImageLoaderOptions

    fun enableDownSampling(downSampling: Boolean): IImageLoaderOptions

    fun enableNetworkResize(networkResize: Boolean): IImageLoaderOptions

    fun withHeaderInterceptor(headerInterceptor: BaseHeaderInterceptor): IImageLoaderOptions

    fun <T : BaseLoaderInterceptor> withLoaderInterceptor(loaderInterceptor: T): IImageLoaderOptions
}
