/*
 * Describes a loader that is set up with options and then loads images described by an
 * ImageBuilder, either as an Observable or synchronously, with cache lookup, preloading, pausing
 * and cache clearing.
 */
package com.rensara.framework.image

import android.content.Context
import android.graphics.Bitmap
import io.reactivex.Observable
import java.io.File

interface IImageLoader {
    fun init(context: Context, options: ImageLoaderOptions)

    fun loadImage(imageBuilder: ImageBuilder): Observable<Bitmap>

    fun loadImageSync(imageBuilder: ImageBuilder): Bitmap?

    fun getCachedImage(imageBuilder: ImageBuilder): File?

    fun clearCache()

    fun clearMemoryCache()

    fun clearDiskCache()

    fun pause()

    fun resume()

    fun preloadToDiskCache(imageBuilder: ImageBuilder)
}
