/*
 * Caches IM message lists as Java-serialized files in a per-user directory. getCacheDirectory
 * builds the path from the AppConstants roots and the current user id, using "temp" when no user
 * is present. saveMessageList writes a list to category + ".sitech" there, and loadMessageList
 * reads key + ".sitech" back. A missing file or a failed read yields an empty list instead of an
 * exception.
 */
package com.zalvolio.sitech.module.im;

import android.content.Context;
import android.os.Environment;

import app.session.UserInfoStore;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalvolio.sitech.app.AppConstants;
import app.util2.Logger2;
import common.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息缓存
 */

public class ImMessageCache {

    /**
     * 计算目录的总大小
     * @param dir 目录
     * @return 总大小
     */
    public static long directorySize(File dir) {

        // Directories add their own recursive total and files add their length. A null from
        // listFiles counts as 0. For example, a.txt of 10 bytes plus sub/b.txt of 5 bytes gives
        // 15.
        long result = 0;
        File[] fileList = dir.listFiles();
        if (fileList != null) {
            for (File aFileList : fileList) {
                // 递归
                if (aFileList.isDirectory()) {
                    result += directorySize(aFileList);
                }
                // 递归退出条件
                else {
                    result += aFileList.length();
                }
            }
        }
        return result;
    }

    /**
     * 获取缓存目录
     */
    public static String getCacheDirectory() {
        // Without a signed-in user, the cache goes under "temp" instead of a user id.
        String username = "temp";
        if (UserInfoStore.getInstance().getUser() != null) {
            username = UserInfoStore.getInstance().getUser().getUserId();
        }
        return StringUtils.concat(AppConstants.CACHE_ROOT_DIR, username, AppConstants.CACHE_SUB_DIR);
    }


    private static void deleteRecursively(File directory) throws Exception {
        // Files are deleted first and subdirectories emptied recursively, and only then the
        // directory itself, because File.delete cannot remove a non-empty directory. A null or
        // non-directory argument does nothing.
        if (directory != null) {
            if (directory.exists() && directory.isDirectory()) {
                for (File item : directory.listFiles()) {
                    if (item.isFile()) {//如果是文件 删除
                        item.delete();
                    } else if (item.isDirectory()) {//如果是目录，先删除其下文件
                        deleteRecursively(item);
                    }
                }
                directory.delete();    //最后删除空目录
            }
        }
    }

    public static ArrayList<IMMessage> loadMessageList(String key) {
        ArrayList<IMMessage> data = null;
        try {
            Object cacheobject = readCacheObject(key);
            // The cast checks only the outer ArrayList type, not its elements. A stored object
            // that is not an ArrayList triggers ClassCastException, and an empty list is returned.
            data = (ArrayList<IMMessage>) cacheobject;
        } catch (ClassCastException e) {
            e.printStackTrace();
            return new ArrayList<IMMessage>();
        }
        return data;
    }

    private static Object readCacheObject(String key) {
        // The file name is key + ".sitech", the same naming saveMessageList uses for its category
        // argument.
        File f = new File(getCacheDirectory(), File.separator + key + ".sitech");
        if (!f.exists()) {
            // A missing file returns an empty list, so callers of loadMessageList get an empty
            // list rather than null.
            return new ArrayList();
        }

        Object preObj = null;
        FileInputStream fis = null;
        try {

            fis = new FileInputStream(f);
            ObjectInputStream read = new ObjectInputStream(fis);
            preObj = read.readObject();
            read.close();

        } catch (Exception e) {
            // Any read failure, such as a corrupt file or a changed class, is printed and an empty
            // list returned.
            e.printStackTrace();
            return new ArrayList();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return preObj;

    }

    public static <T> boolean saveMessageList(Context cxt, String category,
                                              List<T> list) {
        // Writes only when external storage is MEDIA_MOUNTED and the list is non-null with at
        // least one element, so an empty list never replaces an existing file.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) || list == null || list.size() == 0) {
            Logger2.log("BBSCacheManager", "saveBBSList fail, MEDIA UNMOUNTED!");//"mounted"，表示存储卡可以进行读写操作；挂载到文件系统前，或挂载点被占用时（挂载中），处于“mounted”状态，但已经不能进行读写操作，同样显示为未装载(Not mounted)。
            return false;
        }

        // 用于生成文件
        String dir = getCacheDirectory();
        File f = new File(dir);
        ObjectOutputStream oos = null;
        FileOutputStream fos = null;

        try {
            if (!f.exists()) {
                // mkdirs creates the whole directory chain. If creation fails, the save reports
                // false.
                if (!f.mkdirs()) {
                    Logger2.log("BBSCacheManager", "mkdirs fail, pls check PERMISSION ");
                    return false;
                }
            }

            // File(URI) accepts only an absolute file URI; otherwise it throws, and the catch
            // below returns false.
            URI uri = URI.create("file://" + f + File.separator + category
                    + ".sitech");
            File file = new File(uri);
            // Opened with append set to false, so each save replaces the previous file for that
            // category.
            fos = new FileOutputStream(file, false);
            oos = new ObjectOutputStream(fos);
            // The whole list is serialized, so every element must be Serializable; otherwise
            // writeObject throws and the method returns false.
            oos.writeObject(list);
            Logger2.log("BBSCacheManager", "saved bbs cache = " + file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.log("BBSCacheManager", "save Exception--- ");
            return false;

        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (oos != null) {
                    oos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return true;
    }
}
