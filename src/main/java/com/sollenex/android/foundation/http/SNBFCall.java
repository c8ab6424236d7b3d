/*
 * Handle returned by SNBFClient send methods, used to cancel a request and check its delivery
 * state.
 */
package com.sollenex.android.foundation.http;

public interface SNBFCall<T> {
    void cancel();

    boolean isCanceled();

    /**
     * 判断 response 是否已经分发
     */
    boolean hasHadResponseDelivered();
}
