/*
 * Holds shared RxJava workers: WORKER runs tasks on a fixed-size thread pool and MAIN_WORKER on
 * the Android main thread, and shutDownAll stops both.
 */
package com.sollenex.android.foundation.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ThreadUtil {

    /**
     * At least two threads, otherwise one per core: 1 core gives 2, 8 cores give 8.
     */
    private static final int POOL_SIZE = Math.max(Runtime.getRuntime().availableProcessors(), 2);
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(POOL_SIZE);
    private static final Scheduler SCHEDULER = Schedulers.from(EXECUTOR);
    public static final Scheduler.Worker WORKER = SCHEDULER.createWorker();
    public static final Scheduler.Worker MAIN_WORKER = AndroidSchedulers.mainThread().createWorker();

    static {
        // Rejected tasks, such as those submitted after shutDownAll, are dropped silently instead
        // of throwing.
        if (EXECUTOR instanceof ThreadPoolExecutor) {
            ((ThreadPoolExecutor) EXECUTOR).setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
        }
    }

    public static void shutDownAll() {
        try {
            EXECUTOR.shutdown();
            WORKER.unsubscribe();
            MAIN_WORKER.unsubscribe();
        } catch (Exception e) {

        }
    }
}
