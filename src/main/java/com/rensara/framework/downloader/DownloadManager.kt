/*
 * Runs all downloads on one shared OkHttpClient that init builds. download lists the task, then
 * downloadFile builds a one-item Observable. That Observable checks that init has run and that the
 * task is valid, makes a blocking request on the io scheduler, turns a non-2xx response into an
 * exception and writes the body to the task's target path. Results reach a DownloadObserver on the
 * main thread, which shows the optional notifications and posts a DownloadEvent on RxBus for
 * subscribers of registerDownloadEvent. init must run first; a download started before it fails
 * through onDownloadError.
 */
package com.rensara.framework.downloader

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import com.rensara.framework.log.debug.DLog
import com.rensara.framework.message.RxBus
import com.rensara.framework.message.notification.NotifyManager
import com.rensara.framework.message.notification.builder.BaseNotifyBuilder
import com.rensara.framework.network.interceptor.HttpLoggingInterceptor
import com.rensara.framework.utils.ext.neverDispose
import com.rensara.framework.utils.ext.write

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object DownloadManager : IDownloadManager {

    /**
     * Tasks in progress: download adds them, and removeTask or doFinally takes them out. Adding
     * does not check for duplicates, so getTaskByTag returns the first task with a matching tag.
     */
    private val mTasks = mutableListOf<DownloadTask>()

    /**
     * Null until init, and downloadFile treats null as not initialised.
     */
    private var mOkHttpClient: OkHttpClient? = null

    /**
     * Throws on a second call, so the options can be applied only once per process.
     */
    override fun init(options: DownloaderOptions) {
        if (mOkHttpClient != null) {
            throw IllegalStateException("Download manager have already init")
        }
        //OkHttp
        val builder = OkHttpClient.Builder()
        // One timeout from the options covers connect, write and read; OkHttp treats 0, the
        // DownloaderOptions default, as no timeout.
        builder.connectTimeout(options.getTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(options.getTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(options.getTimeout(), TimeUnit.MILLISECONDS)

        // Optional; when it is absent, only the timeouts and, in debug, the logging interceptor
        // are configured.
        options.headerInterceptor?.let {
            builder.addInterceptor(it)
        }

        if (options.isDebug) {
            builder.addInterceptor(HttpLoggingInterceptor())
        }
        mOkHttpClient = builder.build()
    }

    override fun getTaskByTag(tag: String): DownloadTask? {
        mTasks.forEach {
            if (it.tag == tag) {
                return it
            }
        }
        return null
    }

    override fun registerDownloadEvent(): Observable<DownloadEvent> {
        return RxBus.toObservable(DownloadEvent::class.java)
    }

    override fun download(task: DownloadTask,
                          notifyID: Int,
                          startNotifyBuilder: BaseNotifyBuilder?,
                          successNotifyBuilder: BaseNotifyBuilder?,
                          failNotifyBuilder: BaseNotifyBuilder?) {
        // A task without a tag is dropped silently: it is not listed, and no notification or event
        // follows.
        val tag = task.tag ?: return
        // Listed so getTaskByTag and removeTask find it while it runs; doFinally removes it.
        mTasks.add(task)
        // requestDownload blocks, so the work runs on the io scheduler; callbacks switch to the
        // main thread before touching notifications.
        downloadFile(task).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DownloadObserver() {
                    override fun onDownloadStart() {
                        startNotifyBuilder?.let {
                            NotifyManager.notifyMessage(it)
                        }
                    }

                    // Runs only if the stream completes without delivering a file or error, and
                    // then clears the notification with notifyID instead of showing one.
                    override fun onDownloadIntercept() {
                        NotifyManager.removeNotify(notifyID)
                    }

                    override fun onDownloadSuccess(result: File) {
                        successNotifyBuilder?.let {
                            NotifyManager.notifyMessage(it)
                        }
                        // Subscribers to registerDownloadEvent match events to tasks by this tag.
                        RxBus.post(DownloadEvent(tag, result))
                    }

                    override fun onDownloadError(e: Throwable) {
                        failNotifyBuilder?.let {
                            NotifyManager.notifyMessage(it)
                        }
                        RxBus.post(DownloadEvent(tag, e))
                    }
                }).disposable.neverDispose()
    }

    /**
     * Cancelling the stored call makes a running execute or body read fail with an IOException, so
     * the download ends in onDownloadError and a failure event.
     */
    override fun removeTask(tag: String) {
        val task = getTaskByTag(tag)
        task?.let {
            it.call?.cancel()
            it.call = null
            it.status = DownloadTask.DOWNLOAD_STATUS_CANCEL
            mTasks.remove(it)
        }
    }

    /**
     * Only drops the task from the list and leaves its call and status alone; doFinally uses this
     * version once a download ends.
     */
    override fun removeTask(task: DownloadTask) {
        if (mTasks.contains(task)) {
            mTasks.remove(task)
        }
    }

    /**
     * Returns false for an empty URI, or when startActivity throws, for example because no app
     * handles the package type.
     */
    override fun installAPK(context: Context, uri: Uri): Boolean {
        if (TextUtils.isEmpty(uri.toString())) return false
        DLog.d("download file=$uri")
        return try {
            val intent = Intent().apply {
                action = Intent.ACTION_VIEW
                addCategory(Intent.CATEGORY_DEFAULT)
                // NEW_TASK lets a non-activity context start the installer, and the read grant
                // lets the installer open a content URI.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                setDataAndType(uri, "application/vnd.android.package-archive")
            }
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            DLog.e(e)
            false
        }
    }

    private fun downloadFile(task: DownloadTask): Observable<File> {
        return Observable.just(task)
                .filter {
                    if (mOkHttpClient == null) {
                        throw IllegalStateException("Download manager have not init")
                    }
                    if (!it.isValid()) {
                        throw IllegalArgumentException("Download task parameter error")
                    }
                    true
                }
                .map {
                    // If the same task object is downloaded again, its earlier call is cancelled
                    // first.
                    it.call?.let { call ->
                        // download task exists and cancel task
                        call.cancel()
                        it.call = null
                    }
                    // set task status
                    it.status = DownloadTask.DOWNLOAD_STATUS_IDLE
                    // request download
                    val response = requestDownload(it)
                    // handleError returns null for a 2xx response; any other result is thrown here
                    // and reaches onDownloadError.
                    val e = handleError(response, task)
                    // throw error if error exists
                    e?.let { throw it }
                    // write download file
                    return@map writeDownloadFile(response, it)
                }.doFinally {
                    removeTask(task)
                }
    }

    /**
     * Stores the call on the task before executing it, so removeTask can cancel it mid-flight.
     * Returns null only if the client is null.
     */
    @Throws(IOException::class)
    internal fun requestDownload(task: DownloadTask): Response? {
        // construct request
        val request = Request.Builder().url(task.downloadUrl ?: "").build()
        // create call
        task.call = mOkHttpClient?.newCall(request)

        // reset task download status
        task.progress = 0f
        task.status = DownloadTask.DOWNLOAD_STATUS_DOWNLOADING

        // execute request synchronize
        return task.call?.execute()
    }

    /**
     * Replaces any existing file, then reads the whole body into memory with bytes() before
     * writing it. A null response or body leaves an empty file, yet the task is still marked
     * complete with progress 1.
     */
    internal fun writeDownloadFile(response: Response?, task: DownloadTask): File {
        val file = File(task.targetFilePath)
        if (file.exists()) {
            file.delete()
        }
        file.createNewFile()
        response?.body?.bytes()?.let {
            file.write(it)
        }

        // mark task download as complete
        task.progress = 1f
        task.status = DownloadTask.DOWNLOAD_STATUS_COMPLETE

        return file
    }

    /**
     * Returns null on success, or an exception for the caller to throw. For example, a 404 with
     * message Not Found gives an IOException reading ErrorCode: 404, ErrorMessage: Not Found; an
     * empty message prints as null.
     */
    internal fun handleError(response: Response?, task: DownloadTask): Exception? {
        // a null response is reported as a NullPointerException
        response ?: return NullPointerException("Get null response from request")
        if (response.isSuccessful) return null

        task.status = DownloadTask.DOWNLOAD_STATUS_IDLE
        val errorCode = response.code
        val errorMessage = response.message
        // The body is not read on failure, so it is closed here to free the connection.
        response.close()
        return IOException("ErrorCode: $errorCode, ErrorMessage: ${if (errorMessage.isNullOrEmpty()) "null" else errorMessage}")
    }

}
