/*
 * Moves trace events from an incoming deque through local database storage to the server. A
 * consumer thread takes events from the tail of the disk queue into an in-memory cache; when the
 * cache reaches batchSize it is copied out and inserted on a worker thread. Each worker insert of
 * a cache batch is followed by an upload pass that sends stored events per event type and deletes
 * a range only when the server confirms it. init must run first, since it creates the executors,
 * cache and database helper; stopAndFlush stops the consumer and inserts the cache, the rest of
 * the disk queue and a caller-supplied list together without uploading.
 */
package sender;

import android.app.Application;

import com.talririx.trace.TraceManager;
import com.talririx.trace.event.EventRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;

import db.TraceDbBatch;
import db.TraceDbManager;
import db.TraceDbReader;
import app.util2.Logger2;

public class TraceClient {

    /**
     * Supplied by the caller; DiskDrainTask takes from its tail, and a final InsertTask empties
     * whatever is left.
     */
    private static LinkedBlockingDeque<EventRecord> diskQueue;
    private static LinkedBlockingDeque<EventRecord> cacheQueue;
    private static TraceDbManager dbHelper;
    /**
     * Read once from the config's small limit in init; with 0 or less, every added event triggers
     * an insert.
     */
    private static int batchSize;

    /**
     * Both executors are single-threaded: the worker runs inserts, flushes and single uploads one
     * at a time in submission order, and the consumer runs only the drain loop.
     */
    private static ExecutorService workerExecutor;
    private static ExecutorService consumerExecutor;
    private static Future consumerFuture;


    /**
     * Volatile so that a map replaced by setCommonParams is seen by the worker thread; while it is
     * empty, uploadPending does nothing.
     */
    public static volatile Map<String, String> commonParams = new HashMap<>();

    static void flushPending() {
        uploadPending();
    }

    /**
     * 如果缓存满则写入数据库吧
     */
    public static void flushCacheIfFull() {
        // Called by DiskDrainTask after each added event; e.g. with batchSize 20, the 20th event
        // copies all 20 into a new list, clears the cache and queues an InsertTask whose null
        // pendingList makes it upload afterwards.
        if (cacheQueue.size() >= batchSize) {
            EventRecord[] eventRecords = new EventRecord[cacheQueue.size()];
            List<EventRecord> records = new ArrayList<>(Arrays.asList(cacheQueue.toArray(eventRecords)));
            cacheQueue.clear();
            Logger2.log("TraceClient 开始执行将批量数据插入到数据库中");
            workerExecutor.execute(new InsertTask(records, null));
        }
    }

    /**
     * 立即刷新事件
     */
    public static void scheduleFlush() {
        // Queued behind any inserts already waiting, so the upload sees them in the database.
        workerExecutor.execute(new FlushTask());
    }


    /**
     * Runs only from a successful upload callback, removing exactly the uploaded id range of one
     * type.
     */
    private static void deleteEvents(String startEId, String endEId, int eventType) {
        dbHelper.deleteRange(startEId, endEId, eventType);
    }

    private static void insertEvents(List<EventRecord> insertList) {
        dbHelper.insert(insertList);
    }

    private static TraceDbReader getWriteDao() {
        return dbHelper.getWritableDao();
    }

    private static TraceDbReader getReadDao() {
        return dbHelper.getReadableDao();
    }

    private static class FlushTask implements Runnable {

        public FlushTask() {
        }

        @Override
        public void run() {
            flushPending();
        }
    }

    /**
     * pendingList selects the mode: null means a cache batch followed by an upload pass, non-null
     * means a final insert that merges the rest of the disk queue and the list, with no upload.
     */
    private static class InsertTask implements Runnable {

        private List<EventRecord> batch;
        private List<EventRecord> pendingList;


        public InsertTask(List<EventRecord> batch, List<EventRecord> pendingList) {
            this.pendingList = pendingList;
            this.batch = batch;
        }

        @Override
        public void run() {

            Logger2.log("TraceClient 清空内存中的数据");
            // In final mode, remaining disk-queue events are added first, then pendingList; both
            // are cleared so their events cannot be inserted twice, which also empties the
            // caller's list.
            if (pendingList != null) {
                if (diskQueue != null && diskQueue.size() > 0) {
                    EventRecord[] eventRecords = new EventRecord[diskQueue.size()];
                    batch.addAll(new ArrayList<>(Arrays.asList(diskQueue.toArray(eventRecords))));
                    diskQueue.clear();
                }
                if (pendingList.size() > 0) {
                    batch.addAll(pendingList);
                    pendingList.clear();
                }
            }
            insertEvents(batch);
            Logger2.log("TraceClient 结束执行将批量数据插入到数据库中");
            if (pendingList == null) { // 如果pending为空意味着需要刷新一下
                flushPending();
            }

        }
    }

    private static class DiskDrainTask implements Callable<Void> {

        public DiskDrainTask() {
        }

        @Override
        public Void call() {

            // takeLast blocks while the disk queue is empty; the interrupt from cancel(true) or
            // shutdownNow ends the loop by returning, while any other exception is logged and the
            // loop continues with the next event.
            while (true) {
                try {
                    EventRecord record = diskQueue.takeLast();
                    // putLast keeps the cache in the order events were taken from the disk queue.
                    cacheQueue.putLast(record);
                    Logger2.log("TraceClient 添加事件到内存中");
                    flushCacheIfFull();
                } catch (InterruptedException e) {
                    return null;
                } catch (Exception e) {
                    Logger2.log("TraceClient exception->" + e.getMessage());
                }
            }
        }
    }

    /**
     * 开启磁盘消息到队列的消费
     *
     * @param diskQueue 磁盘队列
     */
    public static void startDiskConsumer(LinkedBlockingDeque diskQueue) {
        // Keeps an existing cache and reuses workerExecutor, batchSize and dbHelper, so init must
        // have run before this.
        TraceClient.diskQueue = diskQueue;
        if (cacheQueue == null)
            cacheQueue = new LinkedBlockingDeque<>();
        consumerExecutor = Executors.newSingleThreadExecutor();
        consumerFuture = consumerExecutor.submit(new DiskDrainTask());
    }

    public static void stopAndFlush(List<EventRecord> pending) {
        // 停止消费磁盘
        consumerFuture.cancel(true);
        // Needs a consumer started by init or startDiskConsumer, since both consumer fields are
        // dereferenced; after this, another stopAndFlush fails until startDiskConsumer runs again.
        consumerExecutor.shutdownNow();
        consumerExecutor = null;

        // 保存内存中的消息列表一下
        EventRecord[] eventRecords = new EventRecord[cacheQueue.size()];
        // The cache is copied on the calling thread, but the insert, including the rest of the
        // disk queue and pending, runs later on the worker.
        List<EventRecord> records = new ArrayList<>(Arrays.asList(cacheQueue.toArray(eventRecords)));
        cacheQueue.clear();
        workerExecutor.execute(new InsertTask(records, pending));
    }

    /**
     * 添加基础信息
     *
     * @param params 基础信息
     */
    public static void setCommonParams(HashMap<String, String> params) {
        // Copies the map, so later changes to the caller's map do not reach uploads.
        commonParams = new HashMap<>(params);
    }

    public static void init(Application application, LinkedBlockingDeque diskQueue, HashMap<String, String> commonParams) {
        TraceClient.diskQueue = diskQueue;
        TraceClient.cacheQueue = new LinkedBlockingDeque<>();
        if (commonParams != null) {
            setCommonParams(commonParams);
        }
        // Read once here; config changes after init do not alter the batch threshold.
        batchSize = TraceManager.getConfig().getSmallLimit();

        dbHelper = TraceDbManager.getInstance(application);
        consumerExecutor = Executors.newSingleThreadExecutor();
        workerExecutor = Executors.newSingleThreadExecutor();
        // The consumer starts last, after the cache, batch size, database helper and worker exist,
        // because its first event can at once call flushCacheIfFull.
        consumerFuture = consumerExecutor.submit(new DiskDrainTask());
    }

    private static void uploadPending() {

        // With no common params, stored events stay in the database until a later flush.
        if (commonParams.isEmpty()) {
            return;
        }

        boolean fetchForNextCursor;
        TraceDbReader reader = getReadDao();
        TraceDbBatch traceDbBatch = null;
        // Each pass loads one batch per event type; the loop stops only after a pass in which
        // every type loads an empty batch, so it depends on deleteEvents in onSuccess removing
        // uploaded rows before the next load.
        do {

            int eventCount = reader.getTypes().size();
            fetchForNextCursor = false;
            for (int i = 0; i < eventCount; i++) {
                int eventType = reader.getTypes().keyAt(i);

                // One TraceDbBatch is reused and cleared between types, which is why the id bounds
                // are copied into strings for the callback.
                if (traceDbBatch == null) {
                    traceDbBatch = new TraceDbBatch();
                } else {
                    traceDbBatch.clear();
                }
                reader.loadBatch(eventType, traceDbBatch);

                boolean hasData = traceDbBatch.getPayloads() != null && traceDbBatch.getPayloads().size() > 0;
                fetchForNextCursor |= hasData;
                if (hasData) {
                    // The first and last ids bound the delete range, e.g. ids 5 through 24 give
                    // sId 5 and eId 24, so this relies on the batch ids being in order.
                    final String sId = String.valueOf(traceDbBatch.getIds().get(0));
                    final String eId = String.valueOf(traceDbBatch.getIds().get(traceDbBatch.getIds().size() - 1));

                    Logger2.log("TraceClient 开始执行将批量数据上送到服务器");
                    net.lorrivex.TraceClient.postTrace(eventType, traceDbBatch.getPayloads(), commonParams, new net.lorrivex.TraceClient.TraceCallback() {
                        @Override
                        public void onError(String tip) {
                            // Nothing is deleted on failure, so the rows stay stored for a later
                            // flush.
                            Logger2.log("TraceClient 上送失败 " + tip + ", start = " + sId + ", end = " + eId);
                        }

                        @Override
                        public void onSuccess(String tip) {
                            Logger2.log("TraceClient 上送成功 start = " + sId + ", end = " + eId);
                            deleteEvents(sId, eId, eventType);
                            Logger2.log("TraceClient 批量删除数据结束" + "start = " + sId + ", end = " + eId);
                        }
                    });
                }
            }
        } while (fetchForNextCursor);
    }

    public static void reportEvent(EventRecord event) {
        // Queued on the worker behind any inserts and flushes already waiting.
        workerExecutor.execute(new SingleEventUploadTask(event));
    }

    private static class SingleEventUploadTask implements Runnable {
        private EventRecord event;

        public SingleEventUploadTask(EventRecord event) {
            this.event = event;
        }

        @Override
        public void run() {
            List<String> piInfoList = new ArrayList<>();
            // The payload is the listener's serialized form, and this list holds just this one
            // event.
            piInfoList.add(event.getListener().serialize());
            net.lorrivex.TraceClient.postTrace(event.getEventType(), piInfoList, commonParams, new net.lorrivex.TraceClient.TraceCallback() {
                @Override
                public void onError(String tip) {
                    Logger2.log("TraceClient 单独上送失败 ");
                    List<EventRecord> records = new ArrayList<>();
                    records.add(event);
                    // A failed single upload stores the event for a later batch upload; a
                    // successful one leaves no stored copy.
                    insertEvents(records);
                }

                @Override
                public void onSuccess(String tip) {
                    Logger2.log("TraceClient 单独上送成功");
                }
            });

        }
    }
}
