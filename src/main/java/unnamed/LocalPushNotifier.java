/*
 * Shows the app's local push as one ongoing, maximum-priority notification on its own silent
 * channel. showNotification parses the JSON push data, loads or reuses a large icon, and posts
 * through buildNotification, which adds custom RemoteViews only when an icon is present.
 * createNotification returns a plain notification without posting it. The singleton keeps the
 * manager, the last icon with its URL, and the MIUI flag between calls, and image-loader callbacks
 * write that state too.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.melnodex.business.image.ImageLoadCallback;
import com.melnodex.business.image.ImageLoader;
import com.melnodex.common.bean.LocalPushBean;
import com.melnodex.common.provider.GlobalProvider;
import com.melnodex.common.receiver.CustomPushReceiver;
import com.melnodex.common.service.LocalPushNotifyService;
import com.melnodex.common.view.activity.EmptyLaunchActivity;
import com.melnodex.zhuiju.R;

public class LocalPushNotifier {

    /**
     * Used both by the builder and by the channel created on Android O and later.
     */
    private static String channelId = "local_push_notify_channel_id";
    private static LocalPushNotifier instance;
    /**
     * The last icon and the URL it came from; together they let a repeated push with the same
     * image skip the download.
     */
    private Bitmap largeIcon;
    private String lastImageUrl;
    private final String[] vivoModels = {
            "vivo Y31A", "vivo Y51", "vivo Y31", "vivo Y51e", "vivo Y51A", "vivo Y51t L", "vivo Y51n"
    };
    private final String locationTag = "BackgroundLocation";
    private final String locationTitle = "正在定位中";
    private final String deviceModel = "NX549J";
    private final String pushTitle = "消息推送";
    private final String notificationBarName = "通知栏";
    private NotificationManager notificationManager;
    private boolean headsUpEnabled = false;
    private int maxImageSize = 200;
    private boolean isMiui;

    /**
     * MIUI detection runs once here, so applyCustomViews reads a stored answer.
     */
    private LocalPushNotifier() {
        isMiui = checkMiuiSystem();
    }

    /**
     * Lazily created; every caller shares the icon cache and the manager.
     */
    public static LocalPushNotifier getInstance() {
        if (instance == null) {
            instance = new LocalPushNotifier();
        }
        return instance;
    }

    /**
     * Builds without custom views and without posting, but still creates the manager and the
     * channel.
     */
    public Notification createNotification(String pushData) {
        return buildNotification(pushData, false, false);
    }

    private Notification buildNotification(String pushData, boolean useCustomStyle, boolean useDefaultIcon) {
        // Must run first: it creates the channel the builder targets and sets the manager that
        // postNotification uses.
        ensureNotificationManager();

        LocalPushBean pushBean = parsePushBean(pushData);
        String title = pushBean.getTitle();
        String content = pushBean.getContent();
        // The id serves here only as the PendingIntent request code, keeping each push's click and
        // close intents distinct. The remainder always fits an int; for example, 2,147,483,650 ms
        // gives 3.
        int notificationId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        PendingIntent pendingIntent = createClickIntent(AppGlobals.getContext(), "key_push_click", notificationId, pushData);

        // Ongoing and not auto-cancelled, so the notification stays until cancelNotification
        // removes it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppGlobals.getContext(), channelId)
                .setSmallIcon(R.drawable.push_small)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(false)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // Custom views need an icon; without one the system layout shows only the title and
        // content.
        if (largeIcon != null && useCustomStyle) {
            applyCustomViews(builder, notificationId, pushBean.getTitle(), pushBean.getContent(), largeIcon, useDefaultIcon);
        }

        return builder.build();
    }

    public void showNotification(String pushData) {
        LocalPushBean pushBean = parsePushBean(pushData);
        String imageUrl = pushBean.getImg();
        // The cached icon is reused only when the same non-empty URL produced it. An empty URL
        // always goes through loadLargeIcon, which then falls back to the default icon.
        if (!TextUtils.isEmpty(imageUrl) && TextUtils.equals(imageUrl, lastImageUrl) && largeIcon != null) {
            postNotification(pushData, true, false);
            return;
        }
        loadLargeIcon(pushData, imageUrl);
    }

    private void loadLargeIcon(String pushData, String imageUrl) {
        if (!StringUtils.isEmpty(imageUrl)) {
            int targetWidth = DensityUtils.dp2px(40);
            int targetHeight = DensityUtils.dp2px(53);

            // Asynchronous: the notification is posted from the callback, so showNotification
            // returns before anything appears.
            ImageLoader.load(AppGlobals.getContext(), imageUrl, targetWidth, targetHeight, new ImageLoadCallback() {
                @Override
                public void onLoaded(Bitmap bitmap) {
                    largeIcon = bitmap;
                    // Because useDefaultIcon is false, applyCustomViews scales and rounds this
                    // downloaded bitmap.
                    postNotification(pushData, true, false);
                    lastImageUrl = imageUrl;
                }

                @Override
                public void onFailed() {
                    largeIcon = defaultIcon();
                    // Clearing the URL makes the next push with this image retry the download
                    // instead of reusing the fallback.
                    lastImageUrl = null;
                    postNotification(pushData, true, true);
                }
            });

        } else {
            largeIcon = defaultIcon();
            lastImageUrl = null;
            postNotification(pushData, true, true);
        }
    }

    private void postNotification(String pushData, boolean useCustomStyle, boolean useDefaultIcon) {
        Notification notification = buildNotification(pushData, useCustomStyle, useDefaultIcon);
        // The fixed id makes each post replace the previous notification rather than stack;
        // cancelNotification(NOTIFICATION_ID) removes it.
        notificationManager.notify(LocalPushNotifyService.NOTIFICATION_ID, notification);
    }

    private Bitmap defaultIcon() {
        return BitmapFactory.decodeResource(AppGlobals.getContext().getResources(), R.drawable.push);
    }

    /**
     * Never returns null. Each field keeps its default unless the parsed JSON supplies a non-empty
     * value: {"title":"A"} gives title A, the default content and an empty image. The default
     * title is the app name.
     */
    private LocalPushBean parsePushBean(String pushData) {
        String title = ResUtils.getString(com.melnodex.zhuiju.R.string.app_name);
        String content = "你有新的消息";
        String img = "";
        if (!TextUtils.isEmpty(pushData)) {
            LocalPushBean bean = JsonUtils.fromJson(pushData, LocalPushBean.class);
            if (bean != null) {
                if (!TextUtils.isEmpty(bean.getTitle())) {
                    title = bean.getTitle();
                }
                if (!TextUtils.isEmpty(bean.getContent())) {
                    content = bean.getContent();
                }
                if (!TextUtils.isEmpty(bean.getImg())) {
                    img = bean.getImg();
                }
            }
        }
        LocalPushBean pushBean = new LocalPushBean();
        pushBean.setTitle(title);
        pushBean.setContent(content);
        pushBean.setImg(img);
        return pushBean;
    }

    private NotificationManager ensureNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) AppGlobals.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O. This block runs once per instance because the
            // manager is cached afterwards, and it turns off lights, vibration and sound.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, "消息推送", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("通知栏");
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setVibrationPattern(new long[]{0L});
                channel.setSound(null, null);
                notificationManager.createNotificationChannel(channel);
            }
        }
        return notificationManager;
    }

    private void applyCustomViews(NotificationCompat.Builder builder, int notificationId, String title, String content, Bitmap icon, boolean useDefaultIcon) {
        Context context = AppGlobals.getContext();
        String packageName = context.getPackageName();
        RemoteViews bigView;
        RemoteViews contentView;
        RemoteViews compactView;
        Bitmap processedIcon = null;

        // Layout sets: MIUI always uses eg/ei/eh. Other systems use ej/el/ek on light notification
        // backgrounds and ed/ef/ee on dark ones.
        if (!NotificationUtils.isNotificationColorDark(context)) {
            if (isMiui) {
                bigView = new RemoteViews(packageName, R.layout.eg);
                contentView = new RemoteViews(packageName, R.layout.ei);
                compactView = new RemoteViews(packageName, R.layout.eh);
            } else {
                bigView = new RemoteViews(context.getPackageName(), R.layout.ej);
                contentView = new RemoteViews(context.getPackageName(), R.layout.el);
                compactView = new RemoteViews(context.getPackageName(), R.layout.ek);
            }
        } else if (isMiui) {
            bigView = new RemoteViews(packageName, R.layout.eg);
            contentView = new RemoteViews(packageName, R.layout.ei);
            compactView = new RemoteViews(packageName, R.layout.eh);
        } else {
            bigView = new RemoteViews(packageName, R.layout.ed);
            contentView = new RemoteViews(packageName, R.layout.ef);
            compactView = new RemoteViews(packageName, R.layout.ee);
        }

        // The default resource icon is only rounded, while a downloaded one is first scaled to
        // 40×53 dp. If scaling yields null, each view falls back to the push drawable.
        if (useDefaultIcon) {
            processedIcon = BitmapUtils.roundCorners(icon, DensityUtils.dp2px(4));
        } else {
            Bitmap scaledIcon = BitmapUtils.scaleBitmap(icon, DensityUtils.dp2px(40), DensityUtils.dp2px(53));
            if (scaledIcon != null) {
                processedIcon = BitmapUtils.roundCorners(scaledIcon, DensityUtils.dp2px(4));
            }
        }

        Intent closeIntent = new Intent(context, CustomPushReceiver.class);
        closeIntent.setAction("key_local_drama_notify_close");
        // The close broadcast uses the same request code as the click intent; FLAG_UPDATE_CURRENT
        // replaces the extras of an earlier pending intent with that code.
        PendingIntent closePendingIntent = PendingIntent.getBroadcast(context, notificationId, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        bigView.setTextViewText(R.id.bu, title);
        bigView.setTextViewText(R.id.bt, content);
        if (processedIcon != null) {
            bigView.setImageViewBitmap(R.id.gd, processedIcon);
        } else {
            bigView.setImageViewResource(R.id.gd, R.drawable.push);
        }
        bigView.setOnClickPendingIntent(R.id.gw, closePendingIntent);
        builder.setCustomBigContentView(bigView);

        contentView.setTextViewText(R.id.k8, title);
        contentView.setTextViewText(R.id.k7, content);
        if (processedIcon != null) {
            contentView.setImageViewBitmap(R.id.gd, processedIcon);
        } else {
            contentView.setImageViewResource(R.id.gd, R.drawable.push);
        }
        contentView.setOnClickPendingIntent(R.id.gw, closePendingIntent);

        // The compact view gets no close click handler, unlike the big and normal views.
        compactView.setTextViewText(R.id.k8, title);
        compactView.setTextViewText(R.id.k7, content);
        if (processedIcon != null) {
            compactView.setImageViewBitmap(R.id.gd, processedIcon);
        } else {
            compactView.setImageViewResource(R.id.gd, R.drawable.push);
        }

        // Below Android M the compact layout is used as the collapsed content; from M on the
        // normal layout is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            builder.setContent(compactView);
        } else {
            builder.setContent(contentView);
        }
    }

    /**
     * Does nothing if no notification was ever built through this instance.
     */
    public void cancelNotification(int notificationId) {
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * From Android P a click opens EmptyLaunchActivity in a new task; earlier versions broadcast
     * to CustomPushReceiver. Both intents carry the send time and the raw push JSON.
     */
    private PendingIntent createClickIntent(Context context, String action, int notificationId, String pushData) {
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Intent intent = new Intent(context, EmptyLaunchActivity.class);
            intent.setAction(action);
            intent.setPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle extras = new Bundle();
            extras.putLong("key_push_send_time", System.currentTimeMillis());
            extras.putString("key_push_data", pushData);
            intent.putExtras(extras);
            pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            Intent intent = new Intent(context, CustomPushReceiver.class);
            intent.setAction(action);
            Bundle extras = new Bundle();
            extras.putLong("key_push_send_time", System.currentTimeMillis());
            extras.putString("key_push_data", pushData);
            intent.putExtras(extras);
            pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        return pendingIntent;
    }

    private boolean checkMiuiSystem() {
        // The answer is stored in GlobalProvider as "true" or "false", and an empty value means
        // not yet checked. The detection therefore runs once and later instances read the stored
        // string.
        String cached = GlobalProvider.getValue(AppGlobals.getContext(), "isMIUISystem", "");
        if (!TextUtils.isEmpty(cached)) {
            return cached.equals("true");
        }
        boolean isMiui = ActivityUtils.isMiuiSystem();
        GlobalProvider.putValue(AppGlobals.getContext(), "isMIUISystem", "" + isMiui);
        return isMiui;
    }
}
