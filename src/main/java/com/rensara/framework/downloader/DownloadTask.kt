/*
 * Describes one download, built fluently with withTag, withUrl and withTarget and then read by
 * DownloadManager. The manager updates progress, status and call as the download runs; their
 * setters are internal, so outside callers can only read them.
 */
package com.rensara.framework.downloader

import java.io.File

import okhttp3.Call

class DownloadTask : IDownloadTask {

    var tag: String? = null
        private set
    var downloadUrl: String? = null
        private set
    var targetFolderPath: String? = null
        private set
    var targetFileName: String? = null
        private set
    /**
     * Joins folder and name with the platform separator, for example /sdcard/dl and app.apk give
     * /sdcard/dl/app.apk; an unset part appears as the text null.
     */
    val targetFilePath: String
        get() {
            return targetFolderPath + File.separator + targetFileName
        }
    var progress: Float = 0F
        internal set
    var totalSize: Long = 0L
        internal set
    @Retention(AnnotationRetention.SOURCE)
    annotation class Status
    internal var call: Call? = null


    @Status
    var status: Int = DOWNLOAD_STATUS_IDLE
        internal set

    override fun withTag(tag: String): DownloadTask {
        this.tag = tag
        return this
    }

    override fun withUrl(url: String): DownloadTask {
        this.downloadUrl = url
        return this
    }

    override fun withTarget(folderPath: String, fileName: String): DownloadTask {
        this.targetFolderPath = folderPath
        this.targetFileName = fileName
        return this
    }

    /**
     * All four fields must be non-null and non-empty, or DownloadManager throws before any request
     * is made.
     */
    fun isValid(): Boolean {
        return !tag.isNullOrEmpty() && !downloadUrl.isNullOrEmpty() && !targetFolderPath.isNullOrEmpty() && !targetFileName.isNullOrEmpty()
    }

    /**
     * A task starts at IDLE, moves to DOWNLOADING during the request and to COMPLETE after
     * writing. It falls back to IDLE on an error response and becomes CANCEL when removed by tag.
     */
    companion object {
        const val DOWNLOAD_STATUS_CANCEL = -1
        const val DOWNLOAD_STATUS_IDLE = 0
        const val DOWNLOAD_STATUS_DOWNLOADING = 1
        const val DOWNLOAD_STATUS_PAUSE = 2
        const val DOWNLOAD_STATUS_COMPLETE = 3
    }

}
