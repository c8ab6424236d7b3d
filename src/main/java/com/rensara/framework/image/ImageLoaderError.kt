/*
 * Holds integer codes for image load failures, numbered from 100 with ERROR_UNKNOWN as the general
 * case.
 */
package com.rensara.framework.image

class ImageLoaderError {

    companion object {
        const val ERROR_UNKNOWN: Int = 100
        const val ERROR_IMAGE_NOT_EXISTS: Int = 101
        const val ERROR_IMAGE_PARSE_FAIL: Int = 102
        const val ERROR_INVALID_SOURCE: Int = 103
    }
}
