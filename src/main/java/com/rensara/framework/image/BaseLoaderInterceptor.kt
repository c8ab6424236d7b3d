/*
 * Declares a hook that takes an ImageBuilder and returns the builder to load instead.
 */
package com.rensara.framework.image

abstract class BaseLoaderInterceptor {
    abstract fun onIntercept(builder: ImageBuilder): ImageBuilder
}
