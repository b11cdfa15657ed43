/*
 * Holds one APK download's URL, package, local path, status, progress and error text. Status,
 * progress and error are volatile because DownloadManager writes them from download-thread
 * callbacks while other threads read them.
 */
package unnamed;

/**
 * One APK download: where from, which package, and how far it got.
 */
public class DownloadRequest {
    /**
     * DownloadManager moves a request from NONE to DOWNLOADING, then DOWNLOADED or FAILED, and to
     * INSTALLED once the package is seen installed.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DOWNLOADED = 2;
    public static final int STATUS_FAILED = 3;
    public static final int STATUS_INSTALLED = 4;

    private String url;
    private String packageName;
    private String apkPath;
    private volatile int status = STATUS_NONE;
    private volatile int progress;
    private volatile String errorMsg = "";

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getApkPath() { return apkPath; }
    /**
     * The setters for path, status, progress and error are package-private, so only classes in
     * this package change them.
     */
    void setApkPath(String apkPath) { this.apkPath = apkPath; }
    public int getStatus() { return status; }
    void setStatus(int status) { this.status = status; }
    public int getProgress() { return progress; }
    void setProgress(int progress) { this.progress = progress; }
    public String getErrorMsg() { return errorMsg; }
    void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
}
