/*
 * Carries one download's outcome over RxBus: the success constructor sets file and isSuccess true,
 * the failure constructor sets error and isSuccess false.
 */
package com.rensara.framework.downloader

import java.io.File

class DownloadEvent {
    val tag: String
    val isSuccess: Boolean
    var error: Throwable? = null
    var file: File? = null

    constructor(tag: String, file: File) {
        this.tag = tag
        this.file = file
        isSuccess = true
    }

    constructor(tag: String, error: Throwable) {
        this.tag = tag
        this.error = error
        isSuccess = false
    }
}
