/*
 * Reports screenshots by watching the external images table. start registers a ContentObserver,
 * and each change runs checkLatestImage. That method queries the newest image and passes its path
 * to the listener if the image is recent, has "screenshot" in its path and differs from the path
 * last reported. One process-wide instance keeps the application context, and stop unregisters the
 * observer.
 */
package cloud;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.Locale;

/**
 * Watches the media store for new screenshots and hands each one's file path to the listener.
 */
public class CloudService {

    public interface Listener {
        void onScreenShot(String path);
    }

    /** Only images added within this many seconds count as a new screenshot. */
    private static final long MAX_AGE_SECONDS = 10;

    private static CloudService instance;

    private final Context context;
    private final ContentObserver observer;
    private Listener listener;
    private String lastPath;

    private CloudService(Context context) {
        this.context = context.getApplicationContext();
        // The observer uses a main-looper handler, so onChange, and with it the listener call,
        // runs on the main thread.
        this.observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                checkLatestImage();
            }
        };
    }

    public static synchronized CloudService getInstance(Context context) {
        if (instance == null) {
            instance = new CloudService(context);
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start() {
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void stop() {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    private void checkLatestImage() {
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            long added = cursor.getLong(1);
            // DATE_ADDED is in seconds, which is why the clock is divided by 1000. With the
            // 10-second limit, an image added 12 seconds ago is ignored.
            boolean recent = System.currentTimeMillis() / 1000 - added <= MAX_AGE_SECONDS;
            if (path != null && recent && path.toLowerCase(Locale.ROOT).contains("screenshot")
                    && !path.equals(lastPath) && listener != null) {
                // Remembering the path stops repeated change notifications for the same file from
                // reporting it twice.
                lastPath = path;
                listener.onScreenShot(path);
            }
        } catch (SecurityException e) {
            // No storage permission: screenshots are not reported.
        }
    }
}
