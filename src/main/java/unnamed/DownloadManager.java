/*
 * Keeps one DownloadRequest per package name in a concurrent map and tells registered listeners
 * about each change. H5 app downloads go through download(), which runs DownloadHelper and updates
 * the request's status and progress from its callbacks. The app's own update uses an entry keyed
 * by this app's package name, updated by startDownload and updateProgress from outside and
 * installed by installPending. Status queries and the package-added broadcast promote entries to
 * STATUS_INSTALLED. Every event reaches listeners through dispatch, on the main thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.melnodex.business.common.view.dialog.CommonDialog;
import com.melnodex.zhuiju.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * APK downloads by package name: the H5 pages' app downloads and the app's own update, with their
 * progress told to the listeners, and the update's confirm dialog.
 */
public class DownloadManager {

    /** The update dialog's confirm. */
    public interface ConfirmListener {
        void onConfirmed();
    }

    /**
     * A single shared instance, so tasks and listeners are the same for every caller.
     */
    private static final DownloadManager INSTANCE = new DownloadManager();
    private final Map<String, DownloadRequest> tasks = new ConcurrentHashMap<>();
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public void addListener(DownloadListener listener) {
        // The contains check keeps a listener from being registered twice and so getting each
        // event twice.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    // region app update

    private DownloadRequest updateTask() {
        // The update entry is created on first use, so the update methods never see a missing
        // task.
        Context context = AppGlobals.getContext();
        DownloadRequest task = tasks.get(context.getPackageName());
        if (task == null) {
            task = new DownloadRequest();
            task.setPackageName(context.getPackageName());
            tasks.put(context.getPackageName(), task);
        }
        return task;
    }

    /**
     * Records the APK the update is (or was) downloaded to.
     */
    public void startDownload(String apkPath) {
        DownloadRequest task = updateTask();
        task.setApkPath(apkPath);
        // When the file check's second flag is set, the APK is treated as complete: status
        // DOWNLOADED and a success event. Otherwise it is marked downloading and a start event is
        // sent.
        boolean done = FileUtils.checkFile(new File(apkPath))[1];
        task.setStatus(done ? DownloadRequest.STATUS_DOWNLOADED : DownloadRequest.STATUS_DOWNLOADING);
        dispatch(task, done ? 3 : 0);
    }

    public void updateProgress(int progress) {
        DownloadRequest task = updateTask();
        // Each progress report also forces the status back to downloading.
        task.setStatus(DownloadRequest.STATUS_DOWNLOADING);
        task.setProgress(progress);
        dispatch(task, 1);
    }

    /**
     * Opens the installer for the recorded update APK.
     */
    public void installPending() {
        DownloadRequest task = updateTask();
        // Nothing happens until startDownload has recorded a path; status and progress are set
        // before the installer opens.
        if (task.getApkPath() != null) {
            task.setStatus(DownloadRequest.STATUS_DOWNLOADED);
            task.setProgress(100);
            Context context = AppGlobals.getContext();
            ApkInstaller.installApkByPath(context, task.getApkPath(), context.getPackageName());
        }
    }

    /**
     * Asks on the top screen whether to update to the new version (download it, or install the one
     * already downloaded); confirm calls the listener.
     */
    public void installOrDownload(boolean install, final ConfirmListener listener) {
        Activity activity = ActivityTracker.getCurrentActivity();
        // With no live activity the dialog is skipped and the listener is never called.
        if (ActivityUtils.isActivityDestroyed(activity)) {
            return;
        }
        AppUpdateManager update = AppUpdateManager.getInstance();
        String title = activity.getString(R.string.check_is_update, update.getVersionName());
        // The tag passed to the dialog depends on install; cancel does nothing.
        new CommonDialog(activity, title, update.getDescription(), install ? "dialog_from_download" : "dialog_from_install",
                new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onCancel(String dialogFrom) {
                    }

                    @Override
                    public void onConfirm(String dialogFrom) {
                        listener.onConfirmed();
                    }
                }).show();
    }

    // endregion

    // region H5 app downloads

    /**
     * Downloads the request's APK unless that package is already being downloaded.
     */
    public void download(Activity activity, final DownloadRequest request) {
        DownloadRequest running = tasks.get(request.getPackageName());
        // Only a download still in progress blocks a new one; a failed, finished or installed
        // entry is replaced by the new request.
        if (running != null && running.getStatus() == DownloadRequest.STATUS_DOWNLOADING) {
            return;
        }
        request.setApkPath(ApkPathUtils.getLocalPath(request.getUrl()));
        request.setProgress(0);
        request.setErrorMsg("");
        // DownloadHelper calls onStart synchronously, so unless the URL is malformed the request
        // is DOWNLOADING before this method returns.
        tasks.put(request.getPackageName(), request);
        DownloadHelper.download(request.getUrl(), new File(request.getApkPath()), new DownloadCallback() {
            @Override
            public void onStart() {
                request.setStatus(DownloadRequest.STATUS_DOWNLOADING);
                DownloadManager.this.dispatch(request, 0);
            }

            @Override
            public void onProgress(int percent) {
                // Reads come in 8 KB chunks, so the same percent repeats; only changes are sent. A
                // 10 MB file gives about 1280 reads but at most 101 events, and the final 100
                // after the loop is dropped when already reached.
                if (percent != request.getProgress()) {
                    request.setProgress(percent);
                    DownloadManager.this.dispatch(request, 1);
                }
            }

            @Override
            public void onComplete() {
                request.setStatus(DownloadRequest.STATUS_DOWNLOADED);
                DownloadManager.this.dispatch(request, 3);
            }

            @Override
            public void onFailed() {
                request.setStatus(DownloadRequest.STATUS_FAILED);
                request.setErrorMsg("download failed");
                DownloadManager.this.dispatch(request, 2);
            }
        });
    }

    public void install(Activity activity, String apkPath, String packageName) {
        ApkInstaller.installApkByPath(activity, apkPath, packageName);
    }

    /**
     * From the package-added broadcast: a package downloaded here now reports onInstallFinish.
     */
    public void onPackageInstalled(String packageName) {
        // The null check is needed because ConcurrentHashMap.get throws on a null key.
        DownloadRequest task = packageName == null ? null : tasks.get(packageName);
        // An entry already installed is left alone, so a repeated broadcast reports
        // onInstallFinish only once.
        if (task != null && task.getStatus() != DownloadRequest.STATUS_INSTALLED) {
            task.setStatus(DownloadRequest.STATUS_INSTALLED);
            dispatch(task, 4);
        }
    }

    /**
     * [{pkgName, status, progress, apkPath}] per package; an installed package reads
     * STATUS_INSTALLED, and a downloaded one found installed now reports onInstallFinish.
     */
    public JSONArray getAppDownloadStatus(List<String> packageNames) {
        JSONArray array = new JSONArray();
        Context context = AppGlobals.getContext();
        for (String pkg : packageNames) {
            DownloadRequest task = tasks.get(pkg);
            boolean installed = ApkInstaller.isPackageInstalled(context, pkg);
            // Only a finished download is promoted; a package installed some other way still reads
            // installed below, but its entry is not changed.
            if (task != null && installed && task.getStatus() == DownloadRequest.STATUS_DOWNLOADED) {
                task.setStatus(DownloadRequest.STATUS_INSTALLED);
                dispatch(task, 4);
            }
            try {
                JSONObject item = new JSONObject();
                item.put("pkgName", pkg);
                // An installed package reads STATUS_INSTALLED whatever its entry says; a package
                // never seen here reads STATUS_NONE.
                item.put("status", installed ? DownloadRequest.STATUS_INSTALLED : task == null ? DownloadRequest.STATUS_NONE : task.getStatus());
                item.put("progress", task == null ? 0 : task.getProgress());
                // An entry with no recorded path puts null, which org.json treats as removing the
                // key, so that item has no apkPath.
                item.put("apkPath", task == null ? "" : task.getApkPath());
                array.put(item);
            } catch (Exception ignored) {
                // JSONObject.put only throws for a null key or a non-finite number.
            }
        }
        return array;
    }

    // endregion

    /**
     * event: 0 start, 1 progress, 2 failure, 3 success, 4 install finished; on the main thread.
     */
    private void dispatch(final DownloadRequest task, final int event) {
        // CopyOnWriteArrayList iterates over a snapshot, so listeners may add or remove themselves
        // inside a callback.
        MainThreadExecutor.execute(() -> {
            for (DownloadListener l : listeners) {
                switch (event) {
                    case 0: l.onStart(task); break;
                    case 1: l.onProgress(task); break;
                    case 2: l.onFailure(task); break;
                    case 3: l.onSuccess(task); break;
                    // The default branch handles 4 and any other event value.
                    default: l.onInstallFinish(task); break;
                }
            }
        });
    }
}
