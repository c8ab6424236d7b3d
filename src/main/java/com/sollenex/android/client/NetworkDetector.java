/*
 * Tracks network availability: one query, plus calls marking it available or unavailable with the
 * causing exception.
 */
package com.sollenex.android.client;

import com.sollenex.android.foundation.http.SNBFClientException;

public interface NetworkDetector {
    boolean isNetworkAvailable();

    void markNetworkAvailable();

    void markNetworkUnavailable(SNBFClientException exception);
}
