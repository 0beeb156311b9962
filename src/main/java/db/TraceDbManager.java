/*
 * Keeps trace events in one SQLite table until they are uploaded. insert writes a list of records
 * in one transaction, TraceDbReader instances from getWritableDao or getReadableDao page through
 * rows by type and id, and deleteRange removes an uploaded id range. One shared instance is
 * created on the first getInstance call, and insert and deleteRange are synchronized on it.
 */
package db;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talririx.trace.event.EventRecord;

import java.util.List;

/**
 * Stores trace events until TraceClient has uploaded them.
 */
public class TraceDbManager extends SQLiteOpenHelper {
    /**
     * Package-private, so TraceDbReader builds its queries from the same table and column names.
     */
    static final String TABLE = "trace_event";
    static final String COL_ID = "_id";
    static final String COL_TYPE = "event_type";
    static final String COL_PAYLOAD = "payload";
    static final String COL_TIME = "create_time";

    private static TraceDbManager instance;

    private TraceDbManager(Context context) {
        super(context, "trace_event.db", null, 1);
    }

    /**
     * Synchronized so concurrent first calls create a single instance; it is built from the
     * application context.
     */
    public static synchronized TraceDbManager getInstance(Application application) {
        if (instance == null) {
            instance = new TraceDbManager(application);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids from being reused after deletes, so ids only grow and a reader's
        // last-seen id stays a valid boundary.
        db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_TYPE + " INTEGER NOT NULL, " + COL_PAYLOAD + " TEXT NOT NULL, " + COL_TIME + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Each call returns a new reader with empty per-type positions, so its first loadBatch starts
     * from the lowest stored id.
     */
    public TraceDbReader getWritableDao() {
        return new TraceDbReader(getWritableDatabase());
    }

    public TraceDbReader getReadableDao() {
        return new TraceDbReader(getReadableDatabase());
    }

    public synchronized void insert(List<EventRecord> records) {
        if (records == null || records.isEmpty()) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            long now = System.currentTimeMillis();
            for (EventRecord record : records) {
                // A record whose listener serializes to null gets no row; all rows of one call
                // share the same create_time.
                String payload = record.getListener().serialize();
                if (payload == null) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(COL_TYPE, record.getEventType());
                values.put(COL_PAYLOAD, payload);
                values.put(COL_TIME, now);
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            // setTransactionSuccessful is reached only when the loop completes; otherwise
            // endTransaction rolls back every row of this call.
            db.endTransaction();
        }
    }

    /**
     * Deletes the rows of one event type whose ids lie between startId and endId, both included.
     */
    public synchronized void deleteRange(String startId, String endId, int eventType) {
        // For example startId 10, endId 20 and type 3 remove rows 10 to 20 of type 3 and leave
        // other types in that range.
        getWritableDatabase().delete(TABLE, COL_TYPE + " = ? AND " + COL_ID + " BETWEEN ? AND ?",
                new String[]{String.valueOf(eventType), startId, endId});
    }
}
