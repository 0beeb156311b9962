/*
 * Writes a Bitmap to the given File as JPEG at quality 100 and returns that same File whether or
 * not the write succeeded. Parent directories are created first, and write errors are caught
 * rather than thrown.
 */
package com.zalvolio.sitech.util.chat;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapFileSaver {
    /**
     * @param file   File对象
     * @param source Bitmap来源
     * @return 保存后的文件，保存失败时标记文件在退出时删除。Bitmap需要自行回收
     */
    public static File saveBitmap(File file, Bitmap source) {
        // Creates the parent directories when the file is missing or is a directory; a File with
        // no parent path would make getParentFile return null here.
        if (!file.exists() || file.isDirectory()) {
            file.getParentFile().mkdirs();
        }

        FileOutputStream fos = null;
        try {
            file.deleteOnExit();
            file.createNewFile();
            fos = new FileOutputStream(file);
            source.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            file.deleteOnExit();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    file.deleteOnExit();
                }
            }
        }
        return file;
    }
}
