/*
 * Checks the server for a newer app build, stores the version details it returns, and then asks
 * the user, downloads, or installs, depending on the show mode and the update type the server
 * reports. requestUpdateCheck fetches and parses the check response. shouldDownload looks for an
 * APK already on disk for the new version, and startDownload passes download callbacks to a
 * main-looper Handler that drives UpdateNotification and DownloadManager. All of this shares state
 * through the fields of one singleton (updateType, showMode, downloadUrl, downloading,
 * downloadState), so a successful check must fill them before any download path reads them. Once
 * registered as an observer, an event whose platform is 1 can resume a Wi-Fi-only download that
 * had already started.
 */
package unnamed;

import com.melnodex.zhuiju.R;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.melnodex.business.common.view.dialog.CommonDialog;
import com.melnodex.business.common.view.dialog.DiaLogUtils;
import com.melnodex.business.common.view.dialog.LoadingDialog;
import com.melnodex.business.update.bean.CheckInfo;
import com.melnodex.business.update.bean.OtaInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * app的升级管理类，用于获取升级信息，提示升级，处理升级等操作
 */
public class AppUpdateManager implements Observer {
    /**
     * Set to true by handler message 2 (download started) and back to false by message 1
     * (complete) or 3 (failed); startDownload and isDownloading read it to refuse a second
     * download.
     */
    public boolean downloading = false;
    /**
     * 更新的type
     */
    private int updateType = -1;
    /**
     * 启动的情况
     */
    private int showMode = 0;
    /*
     * -1未开始   1开始下载
     * 2下载完成
     */
    private int downloadState = -1;
    /**
     * Created lazily inside the synchronized getInstance, so every caller shares one set of update
     * fields.
     */
    private static AppUpdateManager instance;

    /**
     * 检查更新时的加载框
     */
    private LoadingDialog progressDialog;
    /**
     * Filled from the last successful check; shouldDownload compares it with the version of the
     * APK on disk, and the confirm dialog formats it into its message.
     */
    private String versionName;
    private String description;
    /**
     * The local APK path is derived from this URL through ApkPathUtils.getLocalPath, so the check,
     * the download and the install step all resolve to the same file.
     */
    private String downloadUrl;

    private String title;
    private String imgUrl;

    /**
     * Bound to the main looper, so download callbacks can touch notifications, toasts and
     * DownloadManager on the UI thread. The what codes match the sends in startDownload: 0 is
     * progress with the percent in arg1, 1 is complete, 2 is started and 3 is failed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    UpdateNotification.getInstance().updateProgress(msg.arg1);
                    DownloadManager.getInstance().updateProgress(msg.arg1);
                    break;
                // On completion, type 3 (Wi-Fi download) hands the local file to DownloadManager.
                // Every other type pushes 100 into UpdateNotification, which sets the install
                // intent and starts the install.
                case 1:
                    AppUpdateManager.this.downloadState = 2;
                    downloading = false;
                    if (updateType == 3) {
                        DownloadManager.getInstance().startDownload(ApkPathUtils.getLocalPath(downloadUrl));
                    } else {
                        UpdateNotification.getInstance().updateProgress(100);
                        DownloadManager.getInstance().installPending();
                    }
                    break;
                // Only type 1 shows the download notification; the other types rely on
                // DownloadManager for progress.
                case 2:
                    AppUpdateManager.this.downloadState = 1;
                    downloading = true;
                    if (updateType == 1) {
                        UpdateNotification.getInstance().startDownload(downloadUrl);
                    }
                    break;
                // Failure leaves downloadState at 1, which lets resumeDownloadIfWifi restart a
                // type 3 download later.
                case 3:
                    downloading = false;
                    if (updateType == 1) {
                        ToastHelper.showLongToast("下载失败");

                    }
                    break;

            }
        }
    };

    private AppUpdateManager() {
    }

    /**
     * 获取单例
     *
     * @return 返回自身的单例
     */
    public synchronized static AppUpdateManager getInstance() {
        if (instance == null) {
            instance = new AppUpdateManager();
        }
        return instance;
    }

    /**
     * 检测版本更新
     *
     * @param context 用于显示升级对话框
     */
    public void checkForUpdate(@NonNull Context context) {
        // Mode 0 is the silent path: it shows no loading dialog and no "already latest" toasts,
        // and the update type alone picks the action.
        requestUpdateCheck(context, 0);
    }

    /**
     * 检测升级
     */
    public void requestUpdateCheck(@NonNull final Context context, int mode) {
        // The mode is stored before the downloading check, so a call refused because a download is
        // running still changes the mode that later steps read, such as the toast in
        // startDownload.
        this.showMode = mode;
        if (isDownloading()) {
            return;
        }
        // Mode 1 is the user-initiated check; the loading dialog is dismissed in both onSuccess
        // and onFailure.
        if (showMode == 1) {
            progressDialog = DiaLogUtils.createLoadingDialog(context, context.getString(R.string.get_latest_version_info));
            progressDialog.show();
        }

        String url = ApiUrls.appUpdateUrl;
        //构造参数
        HashMap<String, String> param = new HashMap<>();
        HttpClient.get(url, param, new RequestCallback() {
            @Override
            public void onSuccess(String strJson) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // A non-zero code and null data are both treated as "no update". If parsing
                    // throws, the catch below swallows it and the fields keep their values from
                    // the previous check.
                    final CheckInfo checkInfo = JsonUtils.fromJson(strJson, CheckInfo.class);
                    if (checkInfo.getCode() != 0) {
                        if (showMode == 1) {
                            ToastHelper.showShortToastRes(R.string.up_version_is_latest);
                        }
                        return;
                    }
                    OtaInfo otaInfo = checkInfo.getData();
                    if (otaInfo == null) {
                        if (showMode == 1) {
                            ToastHelper.showShortToastRes(R.string.up_version_is_latest);
                        }
                        return;
                    }

                    int updateType = StringUtils.parseInt(otaInfo.getUpdate_type());
                    AppUpdateManager.this.updateType = updateType;
                    AppUpdateManager.this.versionName = otaInfo.getVersionName();
                    AppUpdateManager.this.description = otaInfo.getDescription();
                    AppUpdateManager.this.downloadUrl = otaInfo.getDownloadUrl();
                    AppUpdateManager.this.title = otaInfo.getTitle();
                    AppUpdateManager.this.imgUrl = otaInfo.getImgUrl();
                    // 需要更新
                    if (!shouldDownload(downloadUrl)) {
                        return;
                    }

                    // Mode 1 always asks through the dialog, whatever the type. In mode 0, type 1
                    // asks through DownloadManager, type 2 registers the local path and downloads,
                    // type 3 downloads only on Wi-Fi, and any other value does nothing.
                    if (showMode == 1) {
                        showUpdateDialog(context);
                    } else {

                        switch (updateType) {
                            case 1:
                                installOrDownload(true, "");
                                break;
                            case 2:
                                applyDownloadedUpdate();
                                break;
                            case 3:
                                downloadOnWifi();
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String strMsg) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Returns true when no local file exists, or when the file's version can't be read or differs
     * from the server's versionName. For example, with server 2.1, file 2.1 and installed app 2.0,
     * it installs the file and returns false; if the installed app is already 2.1, it deletes the
     * file and returns false.
     */
    private boolean shouldDownload(String downloadUrl) {
        // 检测本地是否有下载文件，如有检测版本，直接安装
        String filePath = ApkPathUtils.getLocalPath(downloadUrl);
        File file = new File(filePath);
        if (file.exists()) {
            String fileVer = ApkPathUtils.getApkVersionName(AppGlobals.getContext(), filePath);
            if (TextUtils.isEmpty(fileVer)) {
                return true;
            }
            if (!fileVer.equalsIgnoreCase(versionName)) {
                return true;
            } else if (fileVer.equalsIgnoreCase(ParamProvider.getAppVer())) {
                // 应用已更新，本地文件已没用，删除本地文件
                file.delete();
                if (showMode == 1) {
                    ToastHelper.showShortToastRes(R.string.up_version_is_latest);
                }
                return false;
            } else {
                // A silent type 1 check asks before installing the existing file; every other
                // combination registers the file with DownloadManager and installs it.
                if (showMode == 0 && updateType == 1) {
                    installOrDownload(false, filePath);
                } else {
                    DownloadManager.getInstance().startDownload(filePath);
                    DownloadManager.getInstance().installPending();
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 显示更新对话框，确认后下载
     *
     * @param context 应用上下文
     */
    private void showUpdateDialog(Context context) {
        // Only a positive type (1 to 3 from the server) offers the dialog; -1 (never checked) or 0
        // shows the "latest" toast instead. Cancel does nothing.
        if (updateType > 0) {
            CommonDialog confirmDialog = CommonDialog.create(context, String.format(context.getString(R.string.check_is_update), versionName), "dialog_from_update_app", new CommonDialog.OnButtonClickListener() {
                @Override
                public void onConfirm(String dialogTag) {
                    startDownload();
                }

                @Override
                public void onCancel(String dialogTag) {

                }
            });
            confirmDialog.show();
        } else {
            ToastHelper.showShortToastRes(R.string.up_version_is_latest);
        }
    }

    /**
     * When install is true, confirming shows a tip and starts a download; when false, confirming
     * installs the APK at path. Called as (true, "") from the check and as (false, filePath) from
     * shouldDownload.
     */
    private void installOrDownload(final boolean install, final String path) {
        DownloadManager.getInstance().installOrDownload(install, new DownloadManager.ConfirmListener() {
            @Override
            public void onConfirmed() {
                if (install) {
                    ToastHelper.showToastWithDuration(R.string.up_version_downing_tip, 3000);
                    startDownload();
                } else {
                    ApkInstaller.installApkByPath(AppGlobals.getContext(), path, AppGlobals.getContext().getPackageName());
                }
            }
        });
    }

    /**
     * Registers the expected local path with DownloadManager before downloading into it, so
     * completion can install from that path.
     */
    private void applyDownloadedUpdate() {
        DownloadManager.getInstance().startDownload(ApkPathUtils.getLocalPath(downloadUrl));
        startDownload();
    }

    /**
     * Off Wi-Fi nothing starts and downloadState stays -1, so resumeDownloadIfWifi will not start
     * this download later either.
     */
    private void downloadOnWifi() {
        if (NetworkUtils.isWifi(AppGlobals.getContext())) {
            startDownload();
        }
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        if (downloading) {
            //正在下载
            return;
        }
        if (showMode == 1) {
            ToastHelper.showToastWithDuration(R.string.up_version_downing_tip, 3000);
        }
        File file = new File(ApkPathUtils.getLocalPath(downloadUrl));
        DownloadHelper.download(downloadUrl, file, new DownloadCallback() {
            // Per-download throttle state; each startDownload creates a new callback, so both
            // start from zero.
            private int lastProgress = 0;
            private long lastUpdateTime;

            @Override
            public void onStart() {
                super.onStart();
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onProgress(int percent) {

                // Only types 1 and 2 report progress. A message goes out only when the percent
                // changed, more than 100 ms have passed since the last one, and the value isn't
                // 100, which is left to the completion message. For example, 41 at 0 ms is sent,
                // 42 at 50 ms is dropped, and 43 at 150 ms is sent.
                if (updateType == 1 || updateType == 2) {
                    if (lastProgress != percent && System.currentTimeMillis() - lastUpdateTime > 100 && percent != 100) {
                        Message msg = Message.obtain();
                        msg.what = 0;
                        msg.arg1 = percent;
                        handler.sendMessage(msg);
                        lastUpdateTime = System.currentTimeMillis();
                    }
                    lastProgress = percent;
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onFailed() {
                super.onFailed();
                handler.sendEmptyMessage(3);
            }
        });
    }

    /**
     * Shows a toast chosen by type before refusing; types other than 3 share the same
     * "downloading" message.
     */
    private synchronized boolean isDownloading() {
        if (downloading) {
            if (updateType == 2) {
                ToastHelper.showLongToastRes(R.string.up_version_down_ing);
            } else if (updateType == 3) {
                ToastHelper.showLongToastRes(R.string.up_version_down_wifi);
            } else {
                ToastHelper.showLongToastRes(R.string.up_version_down_ing);
            }
            return true;
        }
        return false;
    }

    /**
     * 收到事件后，若下载已开始且处于 wifi 下则继续下载
     */
    private void resumeDownloadIfWifi() {
        // Resumes only a type 3 download that has started (state 1), is not running now, and is on
        // Wi-Fi, such as one that failed earlier.
        if (downloadState == 1) {
            if (updateType == 3) {
                if (NetworkUtils.isWifi(AppGlobals.getContext()) && !downloading) {
                    startDownload();
                }
            }
        }
    }

    /**
     * 注册监听器
     */
    public void registerUpdateObserver() {
        // update() is called only after this registration; unregisterUpdateObserver removes it.
        EventBus.getInstance().addObserver(this);
    }


    /**
     * 注销监听器
     */
    public void unregisterUpdateObserver() {
        EventBus.getInstance().deleteObserver(this);
    }


    @Override
    public void update(Observable observable, Object o) {
        // Every argument is cast to AccountEvent; only platform 1 triggers a resume.
        if (((AccountEvent) o).getPlatform() == 1) {
            resumeDownloadIfWifi();
        }
    }

    public int getUpdateType() {
        return updateType;
    }

    public int getMode() {
        return showMode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDescription() {
        return description;
    }
}
