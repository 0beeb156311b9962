package db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.talririx.trace.TraceManager;
import com.talririx.trace.event.EventRegistry;

/**
 * Reads stored events batch by batch. Each reader keeps a cursor per event type, so repeated
 * loadBatch calls return the following rows until the table is exhausted.
 */
public class TraceDbReader {
    private final SQLiteDatabase db;
    private final SparseArray<Long> cursors = new SparseArray<>();
    private SparseArray<String> types;

    TraceDbReader(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * The registered event types, keyed by type.
     */
    public SparseArray<String> getTypes() {
        if (types == null) {
            types = new SparseArray<>();
            EventRegistry.forEachType(type -> types.put(type, EventRegistry.getUrlPath(type)));
        }
        return types;
    }

    public void loadBatch(int eventType, TraceDbBatch batch) {
        long after = cursors.get(eventType, -1L);
        String limit = String.valueOf(TraceManager.getConfig().getLargeLimit());
        Cursor cursor = db.query(TraceDbManager.TABLE, new String[]{TraceDbManager.COL_ID, TraceDbManager.COL_PAYLOAD},
                TraceDbManager.COL_TYPE + " = ? AND " + TraceDbManager.COL_ID + " > ?",
                new String[]{String.valueOf(eventType), String.valueOf(after)}, null, null,
                TraceDbManager.COL_ID + " ASC", limit);
        try {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                batch.add(id, cursor.getString(1));
                after = id;
            }
        } finally {
            cursor.close();
        }
        cursors.put(eventType, after);
    }
}
