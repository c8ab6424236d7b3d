/*
 * Fluent settings read once by DownloadManager.init: a millisecond timeout used for connect, read
 * and write, a debug switch that adds HTTP logging, and an optional header interceptor added to
 * every request.
 */
package com.rensara.framework.downloader

import com.rensara.framework.network.interceptor.BaseHeaderInterceptor

class DownloaderOptions : IDownloaderOptions {
    private var timeout: Long = 0L
    var isDebug = false
        private set
    var headerInterceptor: BaseHeaderInterceptor? = null
        private set

    fun getTimeout(): Long {
        return timeout
    }

    override fun isDebug(debug: Boolean): DownloaderOptions {
        this.isDebug = debug
        return this
    }

    override fun setTimeout(duration: Long): DownloaderOptions {
        this.timeout = duration
        return this
    }

    override fun withHeaderInterceptor(headerInterceptor: BaseHeaderInterceptor): DownloaderOptions {
        this.headerInterceptor = headerInterceptor
        return this
    }
}
