/*
 * Retry policy that carries a custom timeout value, set in the constructor and read back through
 * getCustomTimeout.
 */
package com.sollenex.android.foundation.http;

/**
 * 自定义 connect timeout socket timeout 以后就不再重试了
 */
public class CustomTimeoutHasNoRetryPolicy implements SNBFRetryPolicy {
    int mCustomTimeout;

    public CustomTimeoutHasNoRetryPolicy(int timeout) {
        mCustomTimeout = timeout;
    }

    public int getCustomTimeout() {
        return mCustomTimeout;
    }
}
