package com.sollenex.android.foundation.http;

/**
 * socket timeout 以后就不再重试了
 */
public class TimeoutHasNoRetryPolicy implements SNBFRetryPolicy {
}
