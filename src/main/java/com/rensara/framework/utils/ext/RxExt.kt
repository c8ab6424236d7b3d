/*
 * RxJava Observable extensions for subscribing with an error handler and for common scheduler and
 * throttling setups.
 */
package com.rensara.framework.utils.ext

import com.rensara.framework.log.debug.DLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * The empty error consumer keeps a failure from being reported as unhandled; a null receiver
 * returns null.
 */
fun <T> Observable<T>?.subscribeSafely(): Disposable? = this?.subscribe({ }, { })

fun <T> Observable<T>?.subscribeSafely(consumer: Consumer<T>): Disposable? =
    this?.subscribe(consumer, { DLog.e(it) })

private fun <T> Observable<T>.applyNetworkSchedulers() =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

private fun <T> Observable<T>.applyComputeSchedulers() =
    subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())

/**
 * Passes the first item and then drops items for duration ms: with 500, items at 0, 200 and 600 ms
 * pass at 0 and 600.
 */
private fun <T> Observable<T>.intervalRequest(duration: Long): Observable<T> =
    throttleFirst(duration, TimeUnit.MILLISECONDS)
