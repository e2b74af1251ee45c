package com.sz.ndspadf.uitls;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool for work that must stay off the main thread (native calls, sockets).
 */
public class ThreadPoolUtils {

    public enum Type {
        /**
         * Threads are made on demand up to the pool size and end after a minute idle; further tasks wait in turn.
         */
        CachedThread
    }

    private final ThreadPoolExecutor executor;

    public ThreadPoolUtils(Type type, int corePoolSize) {
        executor = new ThreadPoolExecutor(corePoolSize, corePoolSize, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>());
        executor.allowCoreThreadTimeOut(true);
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
