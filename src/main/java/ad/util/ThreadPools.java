/*
 * Holds the shared background pool and a single scheduled worker, with thread factories that name
 * and prioritise their threads.
 */
package ad.util;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 系统线程池管理
 */
public class ThreadPools {

    public static final int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * Never below 4; with 2 CPUs the background pool keeps 5 core threads and can grow to 9, and
     * with 8 CPUs to 9 and 17.
     */
    public static final int corePoolSize = cpuCount < 4 ? 4 : cpuCount;
    public static final int minPoolSize = corePoolSize + 1;
    /**
     * Threads beyond the core count start only once the 128-slot queue is full, and idle ones end
     * after 1 second. A task that arrives when the queue is full and the pool is at max threads is
     * rejected by the default policy with an exception.
     */
    public static final int maxPoolSize = corePoolSize * 2 + 1;

    public static final ThreadFactory backgroundThreadFactory = new ThreadFactory() {
        public final AtomicInteger threadCounter = new AtomicInteger(1);

        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            // The counter gives each pool thread a distinct numbered name starting at 1, and its
            // priority is raised to 7.
            Thread thread = new Thread(runnable,
                    "BackgroundThread-" + threadCounter.getAndIncrement());
            thread.setPriority(Thread.NORM_PRIORITY + 2);
            return thread;
        }
    };

    /**
     * 后台线程池,常规线程
     */
    public static final ExecutorService backgroundExecutor = new ThreadPoolExecutor(minPoolSize, maxPoolSize,
            1L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(128), backgroundThreadFactory);

    public static final ThreadFactory workingThreadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "WorkingThread");
            t.setPriority(Thread.MIN_PRIORITY);
            return t;
        }
    };

    /**
     * 工作线程池，单线程，用于定时调度
     */
    public static final ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor(workingThreadFactory);

}
