package task;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import common.ResultCallback;

/**
 * Runs tasks in the background and calls back once all of them have counted the latch down.
 */
public class CountDownHelper {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private CountDownLatch latch;

    /**
     * The callback gets onSuccess(null) on a background thread once the latch reaches zero, or
     * onFailure with the exception when the wait is interrupted.
     */
    public CountDownLatch createLatch(int count, final ResultCallback callback) {
        final CountDownLatch countDownLatch = new CountDownLatch(count);
        latch = countDownLatch;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    countDownLatch.await();
                    callback.onSuccess(null);
                } catch (InterruptedException e) {
                    callback.onFailure(e);
                }
            }
        });
        return countDownLatch;
    }

    public CountDownLatch start(int count, ResultCallback callback) {
        return createLatch(count, callback);
    }

    /**
     * The latch of the last createLatch/start call.
     */
    public CountDownLatch getCount() {
        return latch;
    }

    public void submit(Runnable task) {
        EXECUTOR.execute(task);
    }

    public void add(Runnable task) {
        submit(task);
    }
}
