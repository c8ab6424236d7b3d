/*
 * Describes a chainable image request: methods pick a source (URL, drawable resource, asset path,
 * local file or Uri), add a transformer, set a size or the small flag, and return a builder for
 * further calls.
 */
package com.rensara.framework.image

import android.net.Uri
import androidx.annotation.DrawableRes

interface IImageBuilder {

    fun withTransformer(transformer: BaseTransformer): IImageBuilder

    fun withNetImage(url: String): IImageBuilder

    fun withDrawableImage(@DrawableRes drawableRes: Int): IImageBuilder

    fun withAssetsImage(filePath: String): IImageBuilder

    fun withLocaleImage(filePath: String): IImageBuilder

    fun withImageUri(uri: Uri): IImageBuilder

    fun withCustomSize(width: Int, height: Int): IImageBuilder

    fun isSmall(small: Boolean): IImageBuilder
}
