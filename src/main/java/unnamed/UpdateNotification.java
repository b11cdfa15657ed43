/*
 * Shows one download-progress notification (id 1010) on its own silent channel. When progress
 * reaches 100, it attaches an install intent for the downloaded APK and starts the install.
 * startDownload must come first: it records the path and builds the notification, and until then
 * updateProgress does nothing. The channel and manager are created lazily when the first
 * notification is shown.
 */
package unnamed;

import com.melnodex.zhuiju.R;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import java.io.File;

public class UpdateNotification {
    /**
     * Holds the download URL that AppUpdateManager passes in; updateProgress maps it to the local
     * file through getLocalPath.
     */
    private String apkPath;

    private NotificationManager notificationManager;
    private Notification notification;

    private final int notificationId = 1010;
    private static UpdateNotification instance;

    private static String channelName = "应用更新";
    private static String channelDescription = "通知栏";
    private static String channelId = "channel_notify_update_id";

    public static UpdateNotification getInstance() {
        if (instance == null) {
            synchronized (UpdateNotification.class) {
                if (instance == null) {
                    instance = new UpdateNotification();
                }
            }
        }
        return instance;
    }

    private UpdateNotification() {
    }

    /**
     * The manager is assigned only once. From API 26 a channel is created with lights, vibration
     * and sound turned off.
     */
    private synchronized void initChannel(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(channelDescription);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setVibrationPattern(new long[]{0});
                channel.setSound(null, null);

                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * 开始下载时显示的通知栏布局
     */

    private void showStartNotification() {
        if (notificationManager == null) {
            initChannel(AppGlobals.getContext());
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppGlobals.getContext(), channelId);
        // The builder is silenced as well, because before API 26 the channel settings don't apply.
        builder.setSmallIcon(R.drawable.icon_logo_small)
                .setLights(0, 0, 0)
                .setVibrate(null)
                .setVibrate(new long[]{0})
                .setSound(null)
                .setAutoCancel(true);
        notification = builder.build();
        notification.tickerText = "开始下载";
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        int layoutId = R.layout.normal_notitfication_content_view;
        boolean dark = NotificationUtils.isNotificationColorDark(AppGlobals.getContext());
        if (dark) {
            layoutId = R.layout.dark_notitfication_content_view;
        }
        // This custom layout replaces the default content; updateProgress fills in its two texts
        // and its progress bar.
        notification.contentView = new RemoteViews(AppGlobals.getContext().getPackageName(), layoutId);
        notificationManager.notify(notificationId, notification);

    }

    public void startDownload(String apkPath) {
        this.apkPath = apkPath;
        showStartNotification();
    }

    public void updateProgress(int progress) {
        if (notification != null) {
            notification.contentView.setTextViewText(R.id.content_view_text1, AppGlobals.getContext().getString(R.string.app_name));
            notification.contentView.setTextViewText(R.id.content_view_text2, progress + "%");
            notification.contentView.setProgressBar(R.id.content_view_progress, 100, progress, false);

            // 100 arrives only through the handler's completion message for types other than 3,
            // because progress messages never carry 100.
            if (progress == 100) {
                File apkFile = new File(ApkPathUtils.getLocalPath(apkPath));

                Intent installIntent = new Intent("android.intent.action.INSTALL_PACKAGE");
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // From API 24 the file is shared through a FileProvider content URI with a read
                // grant; the authority is the package name plus ".fileprovider", which must match
                // the provider declared in the manifest.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    installIntent.setDataAndType(FileProvider.getUriForFile(AppGlobals.getContext(), AppGlobals.getContext().getPackageName() + ".fileprovider", apkFile), "application/vnd.android.package-archive");
                } else {
                    installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                }
                // The request code is the current time modulo Integer.MAX_VALUE, so it is a
                // non-negative int that varies from call to call.
                int flag = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
                PendingIntent pendingIntent = PendingIntent.getActivity(AppGlobals.getContext(), flag, installIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notification.contentIntent = pendingIntent;

                // The install starts right away as well, not only when the notification is tapped.
                ApkInstaller.installApk(AppGlobals.getContext(), apkFile, AppGlobals.getContext().getPackageName());
            }
            // Posting again with the same id replaces the existing notification instead of adding
            // a new one.
            notificationManager.notify(notificationId, notification);
        }


    }

}
