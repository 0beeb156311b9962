/*
 * Downloads an APK update over HTTP into external storage and resumes from a partly written temp
 * file when it can. The constructor follows redirects once to get the final URL and builds the
 * target file name. SyncStart blocks its thread and first checks for a finished file. It then
 * reads the remote size with a separate GET, asks for the rest with a Range header and streams
 * chunks into a RandomAccessFile. When the stream ends it renames the temp file, and it reports
 * start, progress, success or error through the listener.
 */
package com.zalvolio.sitech.util.download;

import com.zalvolio.sitech.util.chat.ChatFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import callback.DownloadListener2;

public class Download implements Serializable {

    private String url; // 下载地址
    private static final String REQUEST_METHOD = "GET";// 请求方式
    private static final int TIMEOUT_MS = 5000; // 超时时间
    public static final String DOWNLOADPATH = File.separator + "apk_download_path";
    public static final String APP_NAME = "sitech_";

    /**
     * Checked after every 1 KB chunk in SyncStart. When true the loop returns early, and the .tmp
     * file keeps the bytes written so far.
     */
    private boolean cancelled = false; // 是否取消下载
    private String fileName;
    private String saveDir; // 文件保存路径

    public static final int START = 1; //开始
    public static final int PUBLISH = 2; //publish
    public static final int PAUSE = 3; //暂停
    public static final int CANCEL = 4; //取消
    public static final int ERROR = 5; //错误
    public static final int SUCCESS = 6; //成功
    public static final int GOON = 7; //重新开始下载


    private boolean paused = false; // 是否暂停下载
    private DownloadListener2 listener; // 下载监听器
    /**
     * Final URL after redirects, or the empty string when resolveUrl failed; SyncStart turns the
     * empty case into an error.
     */
    private String resolvedUrl;  // 解析过的下载地址

    private RandomAccessFile outputFile; // 下载内容保存文件

    public Download(String url, int versionCode, DownloadListener2 listener) {
        try {
            // The listener is assigned first, so it is already set if a later step throws and the
            // exception is only printed.
            setOnDownloadListener(listener);
            this.url = url;
            StringBuilder fileNameBuilder = new StringBuilder();
            fileNameBuilder.append(APP_NAME);

            // This makes a network request inside the constructor, so DownloadTask builds this
            // object inside run on its worker thread.
            String resolvedUrl = resolveUrl(url);
            fileNameBuilder.append(versionCode).append(".apk");
            this.resolvedUrl = resolvedUrl;
            this.fileName = fileNameBuilder.toString();
            this.saveDir = ChatFileUtils.makeExternalDir(DOWNLOADPATH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建 GET 连接
     */
    private static HttpURLConnection openGetConnection(String urlString) {
        // Connect and read both time out after 5000 ms. Returns null when the URL is malformed or
        // the connection cannot be opened.
        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(REQUEST_METHOD);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setConnectTimeout(TIMEOUT_MS);
            return conn;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 获取远程下载文件的大小
     */
    private synchronized long getRemoteFileLength(String downloadUrl) {
        // Stays -1 when the request fails or the status is outside 200..300. getContentLength also
        // gives -1 when the server sends no length.
        long remoteFileSize = -1;
        HttpURLConnection conn = null;
        try {
            conn = openGetConnection(downloadUrl);
            conn.connect();
            if (conn.getResponseCode() >= 200 && conn.getResponseCode() <= 300) {
                remoteFileSize = conn.getContentLength();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return remoteFileSize;
    }

    /**
     * 开始下载
     */
    public void SyncStart() {
        File file = null;
        HttpURLConnection con = null;
        InputStream is = null;
        try {
            // The thrown exception is caught below and reported through onError, so no connection
            // is opened for an unresolved URL.
            if (resolvedUrl.isEmpty()) {
                throw new NullPointerException("url is empty");
            }
            file = new File(saveDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            File fileItem = new File(getFullFileName());
            // An existing final file means an earlier run completed, so success is reported at
            // once with no network access.
            if (fileItem.exists()) {
                listener.onSuccess(getFullFileName());
                return;
            }

            // Bytes go into "<name>.apk.tmp" and take the real name only after the stream ends, so
            // the check above never sees a partial APK.
            String tmpFileName = getFullFileName() + ".tmp";
            File tmpFile = new File(tmpFileName);
            if (!tmpFile.exists()) {
                tmpFile.createNewFile();
            }
            // Mode "rwd" writes content to storage synchronously, so the bytes on disk match the
            // resume offset read next.
            outputFile = new RandomAccessFile(tmpFile, "rwd");

            // Returns -1 for both a missing and an empty temp file, so the resume branch below
            // needs at least one byte on disk.
            long downloadedSize = getLocalFileLength(tmpFileName);
            long totalSize = getRemoteFileLength(resolvedUrl);
            // Without a known total size, neither the Range header nor the percentage can be
            // computed, so the attempt ends here.
            if (totalSize == -1) {
                file.delete();
                new File(tmpFileName).delete();
                outputFile.close();
                listener.onError("更新文件不存在！");
                return;
            }

            con = openGetConnection(resolvedUrl);
            // Example: with 300 of 1000 bytes on disk, the file seeks to 300 and the request asks
            // for "bytes=300-1000". A temp file of 1000 or more bytes takes the else branch and
            // starts from zero.
            if (downloadedSize > -1 && downloadedSize < totalSize) {
                outputFile.seek(downloadedSize);
                con.setRequestProperty("Range", "bytes=" + downloadedSize + "-" + totalSize);
                listener.onProgress(totalSize, downloadedSize);
            } else {
                downloadedSize = 0;
                listener.onStart(totalSize);
            }

            con.connect();
            if (con.getResponseCode() >= 200 && con.getResponseCode() <= 300) {
                // A non-206 answer to a Range request carries the whole file. The temp file is
                // truncated and writing restarts at offset 0, so the body is not appended after
                // the old bytes.
                if (downloadedSize > 0 && con.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    outputFile.setLength(0);
                    outputFile.seek(0);
                    downloadedSize = 0;
                }
                is = con.getInputStream();
                byte[] bs = new byte[1024];
                int len;
                int progress = 0;
                while (-1 != (len = is.read(bs))) {
                    outputFile.write(bs, 0, len);
                    downloadedSize += len;
                    // Both flags are checked after the chunk is written, so the temp file length
                    // equals downloadedSize for the next resume. The finally block still closes
                    // the streams.
                    if (cancelled) {
                        return;
                    }
                    if (paused) {
                        return;
                    }
                    // progress moves up by 2 per report rather than jumping to p. Example: total
                    // 1000 and downloaded 50 give p = 4. With progress at 0 it reports and
                    // progress becomes 2, and the next chunk reports again while p stays above it.
                    int p = (int) ((100 * downloadedSize) / totalSize) - 1;
                    if (p > progress) {
                        progress += 2;
                        listener.onProgress(totalSize, downloadedSize);
                    }
                }
                // The file handle is released before the rename. closeQuietly closes it again in
                // finally and ignores any IOException.
                outputFile.close();
                con.disconnect();
                File targetFile = new File(getFullFileName());
                tmpFile.renameTo(targetFile);
                listener.onSuccess(getFullFileName());
            } else {
                listener.onError("下载失败！");
            }
        } catch (Exception e) {
            // Every exception, including the empty URL case and I/O failures mid-stream, ends in
            // the same generic error message.
            e.printStackTrace();
            listener.onError("下载失败！");
        } finally {
            // Runs on every exit, including the early returns for an existing file, an unknown
            // size, cancel and pause.
            closeQuietly(is, con);
        }
    }

    /**
     * 下载监听器
     */
    protected DownloadListener2 getOnDownloadListener() {
        return listener;
    }


    /**
     * 解析出url 请求的真实地址，出错时返回空字符串
     */
    protected synchronized String resolveUrl(String url) {
        // Stays empty unless a non-redirect response arrives, so any exception makes the method
        // return "".
        String realUrl = "";
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30 * 1000);
            conn.setReadTimeout(30 * 1000);
            // Automatic following is off, so each hop is walked by hand and the last URL is the
            // one recorded.
            conn.setInstanceFollowRedirects(false);
            int code = conn.getResponseCode();
            if (isRedirectCode(code)) { //是重定向
                String loc = conn.getHeaderField("Location");
                if (loc == null) {
                    loc = conn.getHeaderField("location");
                }
                if (!loc.startsWith("http://")
                        && !loc.startsWith("https://")) {
                    URL u = new URL(url);
                    loc = u.getProtocol() + "://"
                            + u.getHost() + (u.getPort() != -1 ? ":" + u.getPort() : "") + loc;
                }
                // Recursion walks each redirect hop, and the finally block disconnects this hop's
                // connection before the result is returned.
                return resolveUrl(loc);
            } else {
                realUrl = url;
            }
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return realUrl;
    }

    public String getFullFileName() {
        // Creates saveDir with a single-level mkdir if it is missing, then appends fileName, for
        // example "sitech_42.apk" for version 42.
        File node = new File(saveDir + File.separator);
        if (!node.exists()) {
            node.mkdir();
        }
        return saveDir + File.separator + fileName;
    }


    /**
     * 获取当前下载量
     */
    public synchronized long getLocalFileLength(String fileName) {
        File file = new File(fileName);
        long fileSize = -1;
        if (file.exists()) {
            fileSize = file.length();
        }
        // A zero-length file is treated the same as a missing one.
        return fileSize > 0 ? fileSize : -1;
    }


    /**
     * 设置下载监听器
     */
    public Download setOnDownloadListener(DownloadListener2 listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 是否需要进行重定向操作
     */
    private boolean isRedirectCode(int code) {
        // Covers 301, 302, 303 and 307; HttpURLConnection has no named constant for 307.
        return code == HttpURLConnection.HTTP_MOVED_PERM
                || code == HttpURLConnection.HTTP_MOVED_TEMP
                || code == HttpURLConnection.HTTP_SEE_OTHER
                || code == 307;
    }

    /**
     * Each close is tried on its own, so a failure closing the input stream does not stop the file
     * close or the disconnect.
     */
    private void closeQuietly(InputStream is, HttpURLConnection con) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException ignored) {
        }
        try {
            if (outputFile != null) {
                outputFile.close();
            }
        } catch (IOException ignored) {
        }
        if (con != null) {
            con.disconnect();
        }
    }

}
