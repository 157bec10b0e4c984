/*
 * A single cached thread pool for download tasks, growing per task and reusing idle threads.
 */
package download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载任务所在的线程池
 * */
public class ThreadManager {
    private static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool();

    public static ExecutorService getThreadPool() {
        return THREAD_POOL;
    }
}
