package unnamed;

/**
 * DownloadHelper's callback, called on the download thread; override the steps you need.
 */
public abstract class DownloadCallback {
    public void onStart() {
    }

    /** percent is 0..100. */
    public void onProgress(int percent) {
    }

    public void onComplete() {
    }

    public void onFailed() {
    }
}
