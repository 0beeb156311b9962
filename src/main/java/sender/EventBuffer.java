/*
 * Static buffer that moves trace events onto a blocking deque on one background thread. init must
 * run before offerEvent, or events are dropped without a log. drainAndStop shuts that thread down,
 * returns the events whose add tasks had not run yet, and clears both fields so later offers are
 * dropped until init runs again. Events already in the deque are not part of the returned list.
 */
package sender;

import com.talririx.trace.event.EventRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

import app.util2.Logger2;

public class EventBuffer {

    /**
     * Newest events sit at the head and the oldest at the tail, since AddEventTask inserts with
     * putFirst.
     */
    private static LinkedBlockingDeque<EventRecord> queue;

    private static ExecutorService executor;

    public static LinkedBlockingDeque<EventRecord> getQueue() {
        return queue;
    }

    /**
     * 终止并且清空未处理消息
     *
     * @return 未执行任务中的事件列表
     */
    public static List<EventRecord> drainAndStop() {
        // Must run after init, because executor is dereferenced here. shutdownNow interrupts any
        // running task and returns the tasks still waiting, in the order they were queued; each is
        // unwrapped back into its event.
        List<Runnable> cacheUnhandle = executor.shutdownNow();
        executor = null;

        List<EventRecord> unHandleMsgs = new ArrayList<>();
        int taskCount = cacheUnhandle.size();
        if (taskCount > 0) {
            for (int i = 0; i < taskCount; i++) {
                Runnable r = cacheUnhandle.get(i);
                if (r instanceof AddEventTask) {
                    unHandleMsgs.add(((AddEventTask) r).getEvent());
                }
            }
        }
        queue = null;
        return unHandleMsgs;
    }

    public static void init() {
        queue = new LinkedBlockingDeque<>();
        executor = Executors.newSingleThreadExecutor();
    }

    public static void offerEvent(EventRecord eventRecord) {
        // Both checks keep calls made before init or after drainAndStop from throwing; the event
        // is simply lost.
        if (queue != null && executor != null) {
            executor.execute(new AddEventTask(eventRecord));
        }
    }

    private static class AddEventTask implements Runnable {
        private EventRecord event;

        public EventRecord getEvent() {
            return event;
        }

        @Override
        public void run() {

            try {
                // The deque is unbounded, so putFirst does not wait for space. If drainAndStop has
                // already nulled queue, the resulting NullPointerException is caught and logged,
                // and the event is lost.
                queue.putFirst(event);
            } catch (Exception e) {
                Logger2.log("TraceClient exception->" + e.getMessage());
            }
        }

        private AddEventTask(EventRecord event) {
            this.event = event;
        }
    }
}
