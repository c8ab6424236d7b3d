/*
 * Crops a non-null bitmap to a circle in place with the native rounding filter, under one fixed
 * cache key shared by every instance.
 */
package com.rensara.framework.image

import android.graphics.Bitmap
import com.facebook.imagepipeline.nativecode.NativeRoundingFilter

class CircleTransformer : BaseTransformer() {

    companion object {
        const val CACHE_KEY: String = "ROUND_CIRCLE"
    }

    override fun transform(bitmap: Bitmap?) {
        if (null != bitmap) {
            NativeRoundingFilter.toCircle(bitmap)
        }
    }

    override fun getCacheKey(): String = CACHE_KEY
}
