package com.lb.library.image;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on a fixed number of threads, taking queued tasks in the order the type says.
 */
public class ThreadPool extends ThreadPoolExecutor {

    public enum QueueProcessingType {
        FIFO, LIFO
    }

    public ThreadPool(int threadCount, QueueProcessingType type) {
        super(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, createQueue(type));
    }

    private static BlockingQueue<Runnable> createQueue(QueueProcessingType type) {
        if (type == QueueProcessingType.LIFO) {
            // A queued task goes to the head, so the newest one is taken first.
            return new LinkedBlockingDeque<Runnable>() {
                @Override
                public boolean offer(Runnable runnable) {
                    return super.offerFirst(runnable);
                }
            };
        }
        return new LinkedBlockingQueue<Runnable>();
    }
}
