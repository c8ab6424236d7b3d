package com.sollenex.android.client;

/**
 * host of requests whose liveness can be checked
 */
public interface SNBClientHost {
    /**
     * check if the host is still usable
     */
    boolean isAlive();
}
