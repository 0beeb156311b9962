package db;

import java.util.ArrayList;
import java.util.List;

/**
 * One batch of stored events: their row ids and payloads, in the same order.
 */
public class TraceDbBatch {
    private final List<Long> ids = new ArrayList<>();
    private final List<String> payloads = new ArrayList<>();

    void add(long id, String payload) {
        ids.add(id);
        payloads.add(payload);
    }

    public void clear() {
        ids.clear();
        payloads.clear();
    }

    public List<String> getPayloads() {
        return payloads;
    }

    public List<Long> getIds() {
        return ids;
    }
}
