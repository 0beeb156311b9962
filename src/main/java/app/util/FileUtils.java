/*
 * File helpers for external storage. They build directories and files under the storage root,
 * delete a file, pick a cache directory, and read or write a whole text file. The path builders
 * return an empty string when storage is not mounted. The read and write helpers print errors
 * instead of throwing them.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import app.util2.Logger2;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtils {

    /**
     * 创建根缓存目录
     */
    public static String createDir(String path) {
        // Without mounted external storage no path can be built, so the caller gets "" instead of
        // an exception.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
            return "";
        }
        // path is appended directly to the root, so it needs its own leading separator; for
        // example "/logs" gives "<storage root>/logs".
        String dir = getExternalStoragePath() + path;

        try {
            String cmd = "chmod 777 " + dir;
            // The chmod command runs before the directory is created, and its result is neither
            // awaited nor checked.
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            e.printStackTrace();
        }

        File file = new File(dir);
        if (!file.exists()) {
            try {
                //按照指定的路径创建文件夹
                file.mkdirs();
                Log.e("TAG", "---mkdirs----path:" + dir);
            } catch (Exception e) {
                throw new RuntimeException("创建文件夹不成功");
            }
        }
        // mkdirs reports most failures through its boolean result, which is not checked here, so
        // this path is returned whether or not the directory was created.
        return file.getAbsolutePath();
    }
    /**
     * Prepares the directory the same way as createDir, then creates fileName inside it; if
     * creating the file fails, its path is still returned.
     */
    public static String createFile(String dirName, String fileName) {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
            return "";
        }
        String dir = getExternalStoragePath() + dirName;

        try {
            String cmd = "chmod 777 " + dir;
            Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            e.printStackTrace();
        }

        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            try {
                //按照指定的路径创建文件夹
                dirFile.mkdirs();
            } catch (Exception e) {
                throw new RuntimeException("创建文件夹不成功");
            }
        }
        File file = new File(dirFile,fileName );
        if (!file.exists()) {
            try {
                //在该文件夹下创建文件
                file.createNewFile();
            } catch (IOException e) {
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * 删除文件，成功返回 true
     */
    public static boolean deleteFile(String dir) {
        // An empty or null path is rejected with a RuntimeException instead of returning false.
        if (TextUtils.isEmpty(dir)) {
            throw new RuntimeException("路径为空");
        }
        boolean deleted = false;
        File file = new File(dir);
        if (file.exists()) {
            try {
                // From API 26, Files.delete throws when it cannot delete, which ends in false. On
                // older versions the boolean from File.delete is ignored, so true is returned once
                // the file existed.
                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
                    Files.delete(file.toPath());
                }else {
                    file.delete(); // 删除文件
                }
                deleted = true;
            }catch (Exception e){
                e.printStackTrace();
                deleted = false;
            }
        }
        // A path that does not exist returns false without any delete attempt.
        return deleted;
    }

    public static String getCacheDirPath(Context context){
        File file;
        //判断是否存在SD卡
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            //获取外部存储目录
            file = context.getExternalCacheDir();
        } else {
            // 获取内部存储目录
            file = context.getCacheDir();
        }
        // Falls back to the internal cache directory when external storage is not mounted.
        return file.getPath();
    }

    /**
     * 获取外部存储路径
     */
    public static String getExternalStoragePath(){
        if(isExternalStorageMounted()){
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return "";
    }

    public static boolean isExternalStorageMounted(){
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 从文件中读取内容
     *
     * @param fileName
     * @return
     */
    public static String readFile(String fileName) {
        String content = null;
        FileInputStream in = null;
        try {
            File file = new File(fileName);
            // The buffer is sized from file.length() and filled with one read, then decoded as
            // UTF-8. A missing file has length 0 and then throws FileNotFoundException, so the
            // method returns null.
            byte[] bytes = new byte[(int) file.length()];
            in = new FileInputStream(file);
            in.read(bytes);
            in.close();
            content = new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.log("TAG","没有找到指定文件");
        }finally {
            try {
                in.close();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        return content;
    }

    /**
     * 写数据到文件
     *
     * @param fileName
     * @param content
     * @param isAppend
     */
    public static void writeFile(String fileName, String content, boolean isAppend) {
        BufferedWriter writer = null;
        try {
            //按 isAppend 决定是否以追加模式打开文件
            writer = new BufferedWriter(new FileWriter(fileName,isAppend));
            // A line separator is written after content, so repeated appends give one entry per
            // line; with isAppend false the file is overwritten.
            writer.write(content);
            writer.newLine();//换行
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            //关闭文件
            if(writer != null){
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
