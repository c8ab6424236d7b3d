/*
 * Per-request options passed to SNBFClient: caching (off by default), an optional retry policy and
 * an optional priority.
 */
package com.sollenex.android.foundation.http;

public class SNBFRequestPolicy {
    private boolean shouldCache = false;
    private SNBFRetryPolicy retryPolicy;
    /**
     * Null means no priority was chosen; the enum ranges from LOW up to IMMEDIATE.
     */
    private Priority priority = null;

    public boolean isShouldCache() {
        return shouldCache;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public SNBFRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public void setRetryPolicy(SNBFRetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public Priority getPriority() {
        return this.priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE,
    }
}
