// Stand-in for the mPaaS Quinox framework's AsyncTaskExecutor: runs each task on a new named thread.
package com.alipay.mobile.quinox.asynctask;

public final class AsyncTaskExecutor {
    private static final AsyncTaskExecutor INSTANCE = new AsyncTaskExecutor();

    public static AsyncTaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task, String threadName) {
        new Thread(task, threadName).start();
    }
}
