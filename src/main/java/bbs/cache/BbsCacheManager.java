/*
 * Manages on-disk caches for BBS screens. List data is written with Java serialization into a
 * per-user directory, one ".sitech" file per flag, and is read back through a class allowlist. Ad
 * cache files live under a fixed directory on external storage. saveBbsList and the load methods
 * must use the same flag string, and both find the directory through getUserCacheDir, so the user
 * signed in at call time decides which files are used. Helpers also measure and delete directory
 * trees.
 */
package bbs.cache;

import android.content.Context;
import android.os.Environment;

import com.zalvolio.sitech.app.AppConstants;
import com.zalvolio.sitech.model.bean.BBSBean;
import com.zalvolio.sitech.model.bean.BBSPostAndActWarpperBean;
import com.zalvolio.sitech.model.bean.act.actbean.BBSActBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import app.session.UserInfoStore;

import common.StringUtils;

import app.util2.Logger2;

/**
 * BBS 缓存管理器
 */
public class BbsCacheManager {
    private static String sitechDirPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "com.zalvolio.sitech";
    public static String videoCachePath = sitechDirPath + File.separator + "videoCache" + File.separator;
    /**
     * This path is relative to the storage root and starts with a separator, so buildAdCachePath
     * appends it to an absolute root path.
     */
    public static String adCachePath = File.separator + "com.zalvolio.sitech" + File.separator + "adCache" + File.separator;

    /**
     * 获取广告缓存目录下的文件
     *
     * @param context activity
     * @param fName   文件名
     */
    public static File getCacheFile(Context context, String fName) {
        File file = null;
        // 获取SD卡路径
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath();


        // The ad directory is created on demand; if mkdirs fails, this is logged and null is
        // returned.
        File fileSys = new File(buildAdCachePath(path));

        try {
            if (!fileSys.exists() && !fileSys.mkdirs()) {
                Logger2.log("BBSCacheManager", "mkdirs fail, pls check PERMISSION "
                );
                return null;
            }
            // Only the File object for fName is built; the file itself is not created. A path the
            // URI parser rejects ends in the catch and returns null.
            file = new File(URI.create("file://" + fileSys + File.separator + fName));
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.log("BBSCacheManager", "save Exception--- "
            );
        }
        return null;
    }

    public static long getFolderSize(File file) {
        long size = 0;
        // listFiles returns null for a non-directory or unreadable path, which counts as size 0;
        // subdirectories are summed recursively.
        File[] fileList = file.listFiles();
        //遍历子文件
        if (fileList != null) {
            for (File itemFile : fileList) {
                if (itemFile.isDirectory()) {
                    //如果是文件夹则递归
                    size = size + getFolderSize(itemFile);
                } else {
                    //如果是文件则累加
                    size = size + itemFile.length();
                }
            }
        }
        return size;
    }

    /**
     * 获取缓存文件路径
     */
    public static String getUserCacheDir() {
        //获取当前用户的uid，未登录时使用 temp
        String uid = "temp";
        // Without a signed-in user, caches go to the "temp" directory, so data saved before login
        // sits in a different directory from data read after login.
        if (UserInfoStore.getInstance().getUser() != null) {
            uid = UserInfoStore.getInstance().getUser().getUserId();
        }
        //缓存文件路径由前缀、uid 和后缀拼接而成
        return StringUtils.concat(AppConstants.USER_CACHE_PREFIX, uid, AppConstants.USER_CACHE_SUFFIX);
    }

    /**
     * 广告缓存文件路径
     */
    private static String buildAdCachePath(String sdCacheDir) {
        return sdCacheDir + adCachePath;
    }

    /**
     * 清理广告缓存文件
     */
    public static void clearAdCache() throws Exception {
        // 获取SD卡路径
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath();

        File file = new File(buildAdCachePath(path));
        // Removes the ad cache directory together with everything in it.
        deleteDirectory(file.getAbsolutePath());
    }

    public static void deleteDirectory(final String pPath) throws Exception {
        deleteRecursively(new File(pPath));
    }

    /**
     * 递归删除文件
     */
    private static void deleteRecursively(File file) throws Exception {
        // Only an existing directory is processed; a plain file path or a missing path is left
        // untouched.
        if (file == null || !file.exists() || !file.isDirectory()) {
            return;
        }
        File[] files = file.listFiles();
        for (File f : files) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                deleteRecursively(f);
            }
        }
        // The directory itself is deleted last, after its contents, because a non-empty directory
        // cannot be removed.
        file.delete();
    }

    /**
     * 获取缓存列表，按 flag 区分不同分区
     */
    public static <T> ArrayList<BBSBean> loadBbsList(final Context context, final String flag) {
        try {
            // This cast fails only when the stored object is not an ArrayList; the element types
            // are not checked here.
            return (ArrayList<BBSBean>) readCache(flag);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public static <T> ArrayList<BBSPostAndActWarpperBean> loadRecommendList(final Context context) {
        try {
            // Reads the fixed flag "recommend-2"; saveBbsList must be given the same flag to fill
            // this cache.
            return (ArrayList<BBSPostAndActWarpperBean>) readCache("recommend-2");
        } catch (ClassCastException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public static ArrayList<BBSActBean> loadBbsActList(final String flag) {
        try {
            return (ArrayList<BBSActBean>) readCache(flag);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    private static Object readCache(final String fileName) {
        File sdCacheDir = new File(getUserCacheDir());
        File file = new File(sdCacheDir, File.separator + fileName + ".sitech");
        // A missing file, and any read or deserialization failure below, both give a new empty
        // ArrayList.
        if (!file.exists()) {
            return new ArrayList<>();
        } else {
            try {
                FileInputStream fis = new FileInputStream(file);
                try {
                    ObjectInputStream in = new ObjectInputStream(
                            fis) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc)
                                throws IOException, ClassNotFoundException {
                            // Each class named in the stream, including element and field types,
                            // is checked before it is loaded. A name outside the allowlist stops
                            // the read with InvalidClassException, which is caught below.
                            if (!isCacheClass(desc.getName())) {
                                throw new InvalidClassException(desc.getName(), "Unexpected class in cache");
                            }
                            return super.resolveClass(desc);
                        }
                    };
                    Object list = in.readObject();
                    in.close();
                    return list;
                } finally {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Array names are unwrapped first. "[[I" strips to "I", a single letter that marks a primitive
     * array, and is allowed. "[Ljava.lang.String;" becomes "java.lang.String" and passes the
     * java.lang. prefix test.
     */
    private static boolean isCacheClass(String name) {
        String n = name;
        if (n.startsWith("[")) {
            while (n.startsWith("[")) {
                n = n.substring(1);
            }
            if (n.length() == 1) {
                return true;
            }
            if (n.startsWith("L") && n.endsWith(";")) {
                n = n.substring(1, n.length() - 1);
            }
        }
        return n.startsWith("java.lang.") || n.startsWith("java.util.")
                || n.startsWith("com.zalvolio.sitech.");
    }

    /**
     * 保存缓存列表
     */
    public static <T> boolean saveBbsList(final Context context, final String flag, final List<T> list) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Logger2.log("BBSCacheManager", "saveBBSList fail, MEDIA UNMOUNTED!");
            return false;
        }
        // 获取SD卡路径
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath();

        // The target directory comes from getUserCacheDir, so each signed-in user has a separate
        // set of files.
        File fileSys = new File(getUserCacheDir());
        try {
            if (!fileSys.exists() && !fileSys.mkdirs()) {
                Logger2.log("BBSCacheManager", "mkdirs fail, pls check PERMISSION "
                );
                return false;
            }
            File file = new File(URI.create("file://" + fileSys + File.separator + flag + ".sitech"));
            // The file is opened without append, so each save replaces the earlier cache for this
            // flag.
            FileOutputStream fos = new FileOutputStream(file, false);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                // Everything reachable from list is serialized, so elements must be Serializable,
                // otherwise an exception ends in false. They must also be of classes isCacheClass
                // accepts if they are to be read back.
                oos.writeObject(list);
                Logger2.log("BBSCacheManager", "saved bbs cache = " + file.getAbsolutePath());
                fos.close();
                oos.close();
            } finally {
                fos.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.log("BBSCacheManager", "save Exception--- "
            );
        }
        return false;
    }
}
