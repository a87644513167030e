/*
 * Runs submitted tasks one at a time, in the order they were submitted, on a shared pool of two
 * threads. execute wraps each command so that, when it finishes or throws, scheduleNext hands the
 * next wrapper to the pool. active holds the wrapper currently handed off and is null when the
 * executor is idle. getInstance creates the single instance and lets idle pool threads exit.
 */
package io.presage.util;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class SerialExecutor implements Executor {
    private static SerialExecutor instance;

    private static final BlockingQueue<Runnable> workQueue;
    private static final ThreadFactory threadFactory;
    private static final ThreadPoolExecutor threadPool;

    // static variables
    static {
        // Bounded to 128 entries. Tasks waiting their turn sit in the unbounded tasks deque
        // instead, and the pool is handed only the next wrapper.
        workQueue = new LinkedBlockingQueue<Runnable>(128);

        threadFactory = new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "PresageExecutor #"
                        + threadNumber.getAndIncrement());
            }
        };

        // Two core and two maximum threads, with a keep-alive of 6 seconds.
        threadPool = new ThreadPoolExecutor(2, 2, 6L, TimeUnit.SECONDS,
                workQueue, threadFactory);

    }

    /**
     * Guarded by the synchronized execute and scheduleNext methods.
     */
    final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
    Runnable active;

    private SerialExecutor() {

    }

    public static synchronized SerialExecutor getInstance() {
        if (instance == null) {
            instance = new SerialExecutor();
            // Lets even the core threads exit after 6 idle seconds.
            threadPool.allowCoreThreadTimeOut(true);
        }
        return instance;
    }

    @Override
    public synchronized void execute(final Runnable command) {
        tasks.offer(new Runnable() {
            @Override
            public void run() {
                try {
                    command.run();
                } finally {
                    // The finally block keeps the chain moving when a command throws. Without it,
                    // active would stay non-null and later tasks would never run.
                    scheduleNext();
                }
            }
        });
        // A task is started only when the executor is idle; otherwise the running task's finally
        // block picks up the new one.
        if (active == null) {
            scheduleNext();
        }
    }

    protected synchronized void scheduleNext() {
        // When poll returns null, active becomes null, which marks the executor idle for the next
        // execute call.
        if ((active = tasks.poll()) != null) {
            threadPool.execute(active);
        }
    }
}
