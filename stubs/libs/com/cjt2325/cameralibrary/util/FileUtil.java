// Stand-in for cjt2325 CameraView's FileUtil (cjt2325:cameralibrary is not served on Maven Central): saves a picture as JPEG.
package com.cjt2325.cameralibrary.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtil {
    /** Writes the bitmap to external storage under the folder name; returns its path, or "" when it fails. */
    public static String saveBitmap(String dir, Bitmap bitmap) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        File file = new File(folder, "picture_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e("FileUtil", "saveBitmap failed", e);
            return "";
        }
    }
}
