/*
 * Turns RxJava Observer callbacks into download callbacks, keeping the Disposable from
 * subscription for the caller. A start hook runs on subscribe, and a file or error goes to the
 * success or error hook. The isFinish flag is cleared on subscribe and set by either outcome, so
 * completion triggers onDownloadIntercept only when neither arrived.
 */
package com.rensara.framework.downloader

import com.rensara.framework.log.debug.DLog

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.io.File

abstract class DownloadObserver : Observer<File> {
    private var isFinish = false
    lateinit var disposable: Disposable

    /**
     * Each callback catches and logs whatever the subclass throws, so a failing handler never
     * propagates back into RxJava.
     */
    final override fun onNext(result: File) {
        try {
            isFinish = true
            onDownloadSuccess(result)
        } catch (e: Throwable) {
            DLog.e(e)
        }
    }

    final override fun onComplete() {
        try {
            if (!isFinish) {
                onDownloadIntercept()
            }
        } catch (e: Throwable) {
            DLog.e(e)
        }
    }

    final override fun onError(e: Throwable) {
        try {
            isFinish = true
            onDownloadError(e)
        } catch (e: Throwable) {
            DLog.e(e)
        }
    }

    override fun onSubscribe(d: Disposable) {
        disposable = d
        try {
            isFinish = false
            onDownloadStart()
        } catch (e: Throwable) {
            DLog.e(e)
        }
    }

    open fun onDownloadStart() {
    }

    open fun onDownloadIntercept() {
    }

    abstract fun onDownloadSuccess(result: File)

    abstract fun onDownloadError(e: Throwable)
}
