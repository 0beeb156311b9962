/*
 * Deletes the top-level files of the app's external Pictures, Movies and Music directories, or of
 * just one of them chosen by media type. Subdirectories and their contents are skipped by the
 * isFile check. After each successful delete, the notify variants post a media scan for the
 * deleted path to the UI thread. Otherwise an optional callback receives the absolute path. Never
 * both happen for the same run, because of the if/else. A directory that getExternalFilesDir
 * reports as unavailable (null), or whose listing fails, is skipped silently.
 */
package app.picture.files;

import android.content.Context;
import android.os.Environment;

import com.luck.picture.lib.basic.PictureMediaScannerConnection;

import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.interfaces.OnCallbackListener;
import com.luck.picture.lib.thread.PictureThreadUtils;

import java.io.File;

public class PictureFileCleaner {

    /**
     * Covers Pictures, Movies and Music with no media scan and no callback.
     */
    public static void clearAllFiles(Context context) {
        deleteAllFilesInDirs(context, false, null);
    }

    /**
     * The callback fires only for files whose delete returned true, with each file's absolute
     * path.
     */
    public static void clearAllFiles(Context context, OnCallbackListener<String> callback) {
        deleteAllFilesInDirs(context, false, callback);
    }

    // 清理所有类型的文件，并通知系统更新
    public static void clearAllFilesAndNotify(Context context) {
        deleteAllFilesInDirs(context, true, null);
    }

    // 清理指定类型的文件
    public static void clearFilesOfType(Context context, int extension) {
        deleteFilesOfType(context, extension, false, null);
    }

    // 清理指定类型的文件，并提供回调处理文件删除信息
    public static void clearFilesOfType(Context context, int extension, OnCallbackListener<String> callback) {
        deleteFilesOfType(context, extension, false, callback);
    }

    // 清理指定类型的文件，并通知系统更新
    public static void clearFilesOfTypeAndNotify(Context context, int extension) {
        deleteFilesOfType(context, extension, true, null);
    }

    // 删除指定目录下的所有文件
    public static void deleteFilesInDirectory(String path) {
        deleteFilesInDirectory(path, null);
    }

    // 删除指定目录下的所有文件，并提供回调通知每个文件的删除情况
    public static void deleteFilesInDirectory(String path, OnCallbackListener<String> callback) {
        // A path that is missing or is not a directory gives a null listing, so nothing happens.
        // Only direct child files are deleted, and the callback is told only after a successful
        // delete.
        File dirs = new File(path);
        File[] files = dirs.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    if (file.delete() && callback != null) {
                        callback.onCall(file.getAbsolutePath());
                    }
                }
            }
        }
    }

    // 删除指定目录下的所有文件，可选择是否通知系统媒体更新
    private static void deleteAllFilesInDirs(final Context context,
                                             boolean isRefreshGallery,
                                             OnCallbackListener<String> onChange) {
        // getExternalFilesDir returns null when shared storage is unavailable, so each of the
        // three directories is guarded separately. Failure on one does not stop the others.
        File picturesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (picturesDir != null) {
            File[] files = picturesDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        if (file.delete()) {
                            if (isRefreshGallery) {
                                // The scan is posted to the UI thread per deleted file.
                                // Constructing PictureMediaScannerConnection is the whole call,
                                // and the instance is not kept.
                                PictureThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new PictureMediaScannerConnection(context, file.getAbsolutePath());
                                    }
                                });
                            } else if (onChange != null) {
                                onChange.onCall(file.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        }

        // Same delete-then-notify steps as for Pictures, applied to the Movies directory.
        File moviesDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (moviesDir != null) {
            File[] files = moviesDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        if (file.delete()) {
                            if (isRefreshGallery) {
                                PictureThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new PictureMediaScannerConnection(context, file.getAbsolutePath());
                                    }
                                });
                            } else if (onChange != null) {
                                onChange.onCall(file.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        }

        // Same delete-then-notify steps again, for the Music directory.
        File musicDir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (musicDir != null) {
            File[] files = musicDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        if (file.delete()) {
                            if (isRefreshGallery) {
                                PictureThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new PictureMediaScannerConnection(context, file.getAbsolutePath());
                                    }
                                });
                            } else if (onChange != null) {
                                onChange.onCall(file.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        }
    }

    // 删除指定类型的文件并根据需要通知系统媒体更新
    private static void deleteFilesOfType(Context context,
                                          int extension,
                                          boolean isRefreshGallery,
                                          OnCallbackListener<String> callback) {
        // Only a value equal to SelectMimeType.ofImage() selects Pictures. Any other value, audio
        // included, selects Movies. Music is never reached from this method.
        File dirs = context.getExternalFilesDir(extension == SelectMimeType.ofImage() ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES);
        if (dirs != null) {
            File[] files = dirs.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        if (file.delete()) {
                            if (isRefreshGallery) {
                                PictureThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new PictureMediaScannerConnection(context, file.getAbsolutePath());
                                    }
                                });
                            } else if (callback != null) {
                                callback.onCall(file.getAbsolutePath());
                            }
                        }
                    }
                }
            }
        }
    }
}
