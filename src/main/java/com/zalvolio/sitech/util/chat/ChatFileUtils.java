package com.zalvolio.sitech.util.chat;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.talririx.library.common.base.XTBaseApplication;

/**
 * Files of the chat and downloads: the voice recording folder, new file names, and the local
 * path of a picked or cropped file.
 */
public class ChatFileUtils {

    /**
     * The app's folder for voice recordings, created when missing.
     */
    public static String getUserFileDir(Context context) {
        File dir = new File(baseDir(context), "voice");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getVoiceDirPath(Context context) {
        return getUserFileDir(context) + File.separator;
    }

    public static String generateFileName(String extension) {
        return System.currentTimeMillis() + "." + extension;
    }

    public static File createFile(String dir, String fileName, Context context) {
        File file = new File(dir, fileName);
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * A folder under the app's external files folder, created when missing.
     */
    public static String makeExternalDir(String subPath) {
        File dir = new File(baseDir(XTBaseApplication.getInstance()), subPath);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * A file path for the uri: the path of a file uri, the media store path of a content uri, or
     * else a copy in the cache folder. Null when the content cannot be read.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File copy = new File(context.getCacheDir(), generateFileName("jpg"));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static File baseDir(Context context) {
        File external = context.getExternalFilesDir(null);
        return external != null ? external : context.getFilesDir();
    }
}
