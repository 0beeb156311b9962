package callback;

/**
 * Progress of a file download (sizes in bytes).
 */
public interface DownloadListener2 {

    void onStart(long fileSize);

    void onProgress(long fileSize, long downloadedSize);

    void onSuccess(String path);

    void onError(String error);
}
