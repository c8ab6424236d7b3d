package com.sollenex.android.client.internal;

/**
 * Marks a request body that can be issued only once.
 */
public interface UnrepeatableRequestBody {
}
