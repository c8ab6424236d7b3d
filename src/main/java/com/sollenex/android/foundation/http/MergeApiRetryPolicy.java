package com.sollenex.android.foundation.http;

/**
 * 合并 api 接口策略
 */

public class MergeApiRetryPolicy implements SNBFRetryPolicy {
}
