// Stand-in for WeChat itself: sign-in answers with a code derived from the request and the signed-in WeChat user (the backend replacement's
// /sns paths read the user back from it), delivered to <package>.wxapi.WXEntryActivity as WeChat does; anything else (mini-program launch) fails.
package com.tencent.mm.opensdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class WXApiImpl implements IWXAPI {
    private static int user = 1;
    private final Context context;
    private String appId;

    WXApiImpl(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    /** Test hook: the WeChat user (1, 2, ...) that the next sign-ins answer for. */
    public static void setUser(int n) {
        user = n;
    }

    private static String hash(String s) {
        return UUID.nameUUIDFromBytes(s.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    @Override
    public boolean registerApp(String id) {
        if (TextUtils.isEmpty(id)) return false;
        appId = id;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req == null || !req.checkArgs() || TextUtils.isEmpty(appId) || !(req instanceof SendAuth.Req)) return false;
        SendAuth.Req auth = (SendAuth.Req) req;
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = auth.transaction;
        resp.state = auth.state;
        resp.lang = "zh_CN";
        resp.country = "CN";
        String seed = appId + "|" + auth.scope + "|" + auth.state + "|" + auth.transaction;
        // <user>x<16 hex from the request><16 hex binding both to the app>
        String body = user + "x" + hash(seed).substring(0, 16);
        resp.code = body + hash(appId + "|" + body).substring(0, 16);
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        final Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                .putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle b = intent == null ? null : intent.getExtras();
        if (b == null || handler == null || b.getInt("_wxapi_command_type") != ConstantsAPI.COMMAND_SENDAUTH) return false;
        handler.onResp(new SendAuth.Resp(b));
        return true;
    }
}
