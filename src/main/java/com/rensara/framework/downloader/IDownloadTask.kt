/*
 * Fluent builder contract for a task's tag, URL and target location.
 */
package com.rensara.framework.downloader

interface IDownloadTask {

    fun withTag(tag: String): IDownloadTask
    fun withUrl(url: String): IDownloadTask
    fun withTarget(folderPath: String, fileName: String): IDownloadTask
}
