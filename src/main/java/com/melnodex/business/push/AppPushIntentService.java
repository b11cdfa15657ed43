package com.melnodex.business.push;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 继承 GTIntentService 接收来自个推的消息
 */

public class AppPushIntentService extends GTIntentService {

    /**
     * 接收服务初始化的消息
     */
    @Override
    public void onReceiveServicePid(Context context, int i) {
        // Like the other overrides that only call super, this keeps the SDK's default handling.
        // Added logic should still call super.
        super.onReceiveServicePid(context, i);
    }

    /**
     * 接收 cid
     */

    @Override
    public void onReceiveClientId(Context context, String clientid) {
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
        super.onReceiveOnlineState(context, b);
    }

    /**
     * 透传消息回调，不做处理
     */

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {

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

    /**
     * Empty body: the device token is dropped, as is the client id above.
     */
    @Override
    public void onReceiveDeviceToken(Context context, String s) {
    }
}
