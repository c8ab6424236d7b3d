package com.sollenex.android.foundation.http;

/**
 * 上传图片接口
 */
public class UploadImageRetryPolicy implements SNBFRetryPolicy {
}
