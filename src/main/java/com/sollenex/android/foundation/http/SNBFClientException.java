/*
 * Client-side error passed to SNBFRequestListener.onErrorResponse and to network-unavailable
 * listeners, extending SNBFException with the URL of the failed request.
 */
package com.sollenex.android.foundation.http;

import com.google.gson.annotations.Expose;
import com.sollenex.android.foundation.error.SNBFException;

public class SNBFClientException extends SNBFException {
    @Expose
    private String failedUrl;

    public SNBFClientException() {

    }

    public SNBFClientException(Throwable ex) {
        super(ex);
    }

    public SNBFClientException(String message) {
        super(message);
    }

    public SNBFClientException(String message, String localizedMessage) {
        super(message, localizedMessage);
    }

    public String getFailedUrl() {
        return failedUrl;
    }

    public void setFailedUrl(String failedUrl) {
        this.failedUrl = failedUrl;
    }
}
