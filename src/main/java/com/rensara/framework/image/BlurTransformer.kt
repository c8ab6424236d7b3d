/*
 * Blurs a bitmap in place with the native iterative box blur and gives a cache key that differs
 * for each iteration count and radius.
 */
package com.rensara.framework.image

import android.graphics.Bitmap
import com.facebook.imagepipeline.nativecode.NativeBlurFilter

class BlurTransformer(private val iterations: Int = 1, private val blurRadius: Int) : BaseTransformer() {

    override fun transform(bitmap: Bitmap?) {
        // A zero or negative count or radius leaves the bitmap untouched.
        if (iterations > 0 && blurRadius > 0)
            NativeBlurFilter.iterativeBoxBlur(bitmap, iterations, blurRadius)
    }

    override fun getCacheKey(): String = "blur_${iterations}_${blurRadius}"
}
