package com.sollenex.android.foundation.http;

/**
 * 重试策略
 */
public interface SNBFRetryPolicy {
}
