package com.sollenex.android.client;

import com.sollenex.android.foundation.http.SNBFRequestListener;
import com.sollenex.android.foundation.log.LogUtil;

import java.lang.ref.WeakReference;

/**
 * An SNBFRequestListener with its host held as a WeakReference,
 * so the listener can check whether its host is still alive.
 *
 * @param <T> expected response data type
 */
public abstract class RefHostSNBFRequestListener<T> implements SNBFRequestListener<T> {

    /**
     * Held weakly so a pending request does not keep its host from being collected.
     */
    private WeakReference<SNBClientHost> mHostWeakRef;

    public RefHostSNBFRequestListener(SNBClientHost clientHost) {
        // crash if in debugging mode
        if (LogUtil.isDebugging && clientHost == null) {
            throw new RuntimeException("host must not be null");
        }
        mHostWeakRef = new WeakReference<>(clientHost);
    }

    /**
     * check if the host is alive
     *
     * @return true if alive
     */
    public boolean isAlive() {
        // Alive only if the host is still referenced and its own check passes. Read once, as the
        // reference may be cleared between two reads.
        SNBClientHost host = mHostWeakRef.get();
        return host != null && host.isAlive();
    }
}
