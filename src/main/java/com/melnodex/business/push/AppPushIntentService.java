/*
 * Receives push SDK callbacks through GTIntentService. Only transmitted message data does real
 * work here: the payload is decoded as UTF-8 JSON, and its title and content are shown in a
 * notification. Tapping the notification opens PushJumpActivity with the raw payload under the
 * "parm1" extra. The other callbacks either defer to the superclass or do nothing.
 */
package com.melnodex.business.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.melnodex.zhuiju.R;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * 继承 GTIntentService 接收来自个推的消息
 */

public class AppPushIntentService extends GTIntentService {

    /**
     * The same id is used to create the channel and to build the notification, so the two must
     * match.
     */
    private static final String CHANNEL_ID = "push_notify_channel_id";

    /**
     * 接收服务初始化的消息
     */
    @Override
    public void onReceiveServicePid(Context context, int pid) {
        super.onReceiveServicePid(context, pid);
    }

    /**
     * 接收 cid
     */

    @Override
    public void onReceiveClientId(Context context, String clientid) {
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        super.onReceiveOnlineState(context, online);
    }

    /**
     * 透传消息回调：显示通知，点击经 PushJumpActivity（extra parm1 = 透传内容）分发
     */

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg == null ? null : msg.getPayload();
        // A null message or an empty payload produces no notification.
        if (payload == null || payload.length == 0) {
            return;
        }
        String data = new String(payload, StandardCharsets.UTF_8);
        JSONObject json = null;
        // If parsing fails, json stays null. Title and content then fall back to defaults, but the
        // raw text is still passed to PushJumpActivity.
        try {
            json = new JSONObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String title = json == null ? "" : json.optString("title");
        String content = json == null ? "" : json.optString("content");
        // The modulo keeps the value within the non-negative int range. It is used both as the
        // PendingIntent request code and as the notification id, so FLAG_UPDATE_CURRENT does not
        // overwrite the extras of an earlier notification.
        int id = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        Intent intent = new Intent(context, PushJumpActivity.class);
        // NEW_TASK is needed because the activity is started from a service context rather than an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("parm1", data);
        // Android 12 and above require an explicit mutability flag on PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating an existing channel again leaves it as it is,
        // so calling this for every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息推送", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // An empty title falls back to the app name, and empty content falls back to a fixed
        // message.
        manager.notify(id, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.push_small)
                .setContentTitle(TextUtils.isEmpty(title) ? context.getString(R.string.app_name) : title)
                .setContentText(TextUtils.isEmpty(content) ? "你有新的消息" : content)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        super.onReceiveCommandResult(context, cmdMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        super.onNotificationMessageArrived(context, gtNotificationMessage);
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        super.onNotificationMessageClicked(context, gtNotificationMessage);
    }

    @Override
    public void onReceiveDeviceToken(Context context, String token) {
    }
}
