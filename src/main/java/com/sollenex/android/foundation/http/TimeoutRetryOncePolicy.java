package com.sollenex.android.foundation.http;

/**
 * 只允许超时重试一次
 */
public class TimeoutRetryOncePolicy implements SNBFRetryPolicy {
}
