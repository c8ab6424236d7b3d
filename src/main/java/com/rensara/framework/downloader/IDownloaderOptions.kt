/*
 * Fluent builder contract for downloader settings; each setter returns the options, so calls can
 * be chained.
 */
package com.rensara.framework.downloader

import com.rensara.framework.network.interceptor.BaseHeaderInterceptor

interface IDownloaderOptions {
    fun isDebug(debug: Boolean): IDownloaderOptions
    fun setTimeout(duration: Long): IDownloaderOptions
    fun withHeaderInterceptor(headerInterceptor: BaseHeaderInterceptor): IDownloaderOptions
}
