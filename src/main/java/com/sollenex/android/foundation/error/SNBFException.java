package com.sollenex.android.foundation.error;

/**
 * Base of the foundation's exceptions. A localized message given apart from the message is
 * returned by getLocalizedMessage; without one, the message serves for both.
 */
public class SNBFException extends Exception {
    private String localizedMessage;

    public SNBFException() {
    }

    public SNBFException(Throwable ex) {
        super(ex);
    }

    public SNBFException(String message) {
        super(message);
    }

    public SNBFException(String message, String localizedMessage) {
        super(message);
        this.localizedMessage = localizedMessage;
    }

    @Override
    public String getLocalizedMessage() {
        return localizedMessage != null ? localizedMessage : super.getLocalizedMessage();
    }
}
