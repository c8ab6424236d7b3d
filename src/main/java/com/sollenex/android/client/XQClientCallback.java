package com.sollenex.android.client;

import com.sollenex.android.foundation.error.SNBFApiError;

/**
 * 雪球端网络框架回调
 */
public interface XQClientCallback {
    /**
     * @param message
     * @return true: the error is intercepted and passed to {@link #onErrorIntercept(SNBFApiError)}
     */
    boolean isNeedInterceptError(String message);

    /**
     * Called only for errors that isNeedInterceptError accepted.
     */
    void onErrorIntercept(SNBFApiError apiError);

    void onInitFailed(Throwable e);

    /**
     * Called when an OutOfMemoryError occurs during a request.
     */
    void onOutOfMemoryError();
}
