package unnamed;

/**
 * Progress of the APK downloads DownloadManager runs, delivered on the main thread.
 */
public interface DownloadListener {
    void onStart(DownloadRequest task);

    void onProgress(DownloadRequest task);

    void onFailure(DownloadRequest task);

    void onSuccess(DownloadRequest task);

    void onInstallFinish(DownloadRequest task);
}
