/*
 * Appends timestamped lines to a fixed log file on external storage, but only while a static flag
 * is on. initLogFlag turns the flag on when a marker file exists at the storage root, so it must
 * run before any logging or logging stays off. log and logWithElapsed build a line and pass it to
 * writeToLogFile, which checks the flag again.
 */
package app.util;

import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BleLogger {

    public static final String BLE_LOG_FILE = "ble_log.txt";
    public static final String MARK_FILE = "_mark.txt";
    /**
     * Shared by every method; it stays false until initLogFlag or setLogEnabled sets it.
     */
    static boolean logEnabled;

    public static String formatTime(Long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /**
     * 初始化日志开启开关，通过SD卡文件作为日志开启标识,过程获取异常或不存在则关闭
     */
    public static boolean initLogFlag(){
        try {
            String sdCardPath = Environment.getExternalStorageDirectory().getPath();
            File markFile = new File(sdCardPath+"/"+MARK_FILE);
            // Only the presence of the marker file decides the flag; its content is never read.
            if (markFile.exists()){
                setLogEnabled(true);
            }else{
                setLogEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setLogEnabled(false);
        }
        return isLogEnabled();
    }

    public static Boolean isLogEnabled() {
        return logEnabled;
    }

    public static void setLogEnabled(Boolean isLogEnabled) {
        BleLogger.logEnabled = isLogEnabled;
    }

    public static void log(String message) {
        if (isLogEnabled()) {
            String logMessage = formatTime(System.currentTimeMillis()) + "---->" + message;
            writeToLogFile(logMessage);
        }
    }

    public static void writeToLogFile(String log) {
        if (isLogEnabled()) {
            String sdCardPath = Environment.getExternalStorageDirectory().getPath();
            File file = new File(sdCardPath + "/" + BLE_LOG_FILE);
            FileWriter fileWriter = null;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                // The file is opened in append mode, so each call adds one line and earlier lines
                // are kept.
                fileWriter = new FileWriter(file, true);
                fileWriter.write(log + "\n");
            } catch (Exception e) {
            } finally {
                try {
                    fileWriter.flush();
                    fileWriter.close();
                } catch (Exception e) {

                }
            }
        }
    }
    public static void logWithElapsed(String message) {
        if (isLogEnabled()) {
            // Produces "yyyy-MM-dd HH:mm:ss--<milliseconds since boot>---->message"; the elapsed
            // value is a clock that changes to the system time do not move.
            String logMessage = formatTime(System.currentTimeMillis()) +"--"+SystemClock.elapsedRealtime() + "---->" + message;
            writeToLogFile(logMessage);
        }
    }
}
