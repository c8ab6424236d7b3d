/*
 * Contract for the download manager: one-time setup, starting a task with optional start, success
 * and failure notifications, looking up or removing tasks, listening for results, and launching
 * the package installer.
 */
package com.rensara.framework.downloader

import android.content.Context
import android.net.Uri

import com.rensara.framework.message.notification.builder.BaseNotifyBuilder

import io.reactivex.Observable

interface IDownloadManager {

    fun init(options: DownloaderOptions)

    fun getTaskByTag(tag: String): DownloadTask?

    fun registerDownloadEvent(): Observable<DownloadEvent>

    fun download(task: DownloadTask, notifyID: Int, startNotifyBuilder: BaseNotifyBuilder? = null, successNotifyBuilder: BaseNotifyBuilder? = null, failNotifyBuilder: BaseNotifyBuilder? = null)

    fun removeTask(tag: String)

    fun removeTask(task: DownloadTask)

    fun installAPK(context: Context, uri: Uri): Boolean
}
