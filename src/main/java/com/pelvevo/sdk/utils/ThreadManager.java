/*
 * Lazily created singleton that wraps one shared thread pool. init creates the pool and the
 * instance on the first call and returns the same instance afterwards. exe submits work to the
 * pool and logs any task the pool rejects.
 */
package com.pelvevo.sdk.utils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 用于启动线程，
 * 先用单例模式，然后防止过多的访问
 */

public class ThreadManager {
    private String TAG = "ThreadManager";
    private static ThreadPoolExecutor executor;
    private static ThreadManager threadManager;
    private ThreadManager() {
    }

    public static ThreadManager init() {
        if (threadManager != null) {
            return threadManager;
        } else {
            //核心10个线程，超出后放入队列，队列满时最多扩展到20个线程，再满则拒绝。
            executor = new ThreadPoolExecutor(10
                    , 20
                    , 0
                    , TimeUnit.DAYS
                    , new ArrayBlockingQueue<Runnable>(10)
                    , new ThreadPoolExecutor.AbortPolicy());

            threadManager = new ThreadManager();
            return threadManager;
        }
    }

    public void exe(Runnable runnable) {
        try {
            executor.execute(runnable);
        } catch (RejectedExecutionException ex) {
            android.util.Log.e(TAG, "", ex);
        }
    }
}
