package task;

import java.util.concurrent.CountDownLatch;

/**
 * A task run by CountDownHelper; it must count the latch down once when it is done.
 */
public abstract class CountDownTask implements Runnable {

    protected final CountDownLatch latch;

    public CountDownTask(CountDownLatch latch) {
        this.latch = latch;
    }
}
