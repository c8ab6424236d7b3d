/*
 * Request callbacks: the parsed result on success, an SNBFClientException on failure.
 */
package com.sollenex.android.foundation.http;

public interface SNBFRequestListener<T> {
    void onResponse(T response);

    void onErrorResponse(SNBFClientException error);
}
