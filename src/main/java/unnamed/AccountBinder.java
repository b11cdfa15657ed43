/*
 * Sends a bind or unbind request to the bind endpoint. The request carries the common parameters,
 * the platform, a 1/0 bind flag and whichever login fields are non-empty. The parsed answer is
 * either passed back as an error or stored through saveAccountInfo. After a successful save, the
 * callback gets the login info stored for that platform.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.melnodex.business.app.account.bean.LoginInfo;
import com.melnodex.business.login.bean.LoginResponseInfo;

import java.util.Map;

/**
 * Binds a third-party login (e.g. the WeChat authorization from WxAuthManager) to the signed-in
 * account on the backend, or removes it. The account answer is saved first (event 10, QQ 11); a bind
 * makes the bound platform the current one.
 */
public class AccountBinder extends LoginInfoSaver {
    private final Context context;

    public AccountBinder(Context context) {
        // Keeps the application context, so the asynchronous callback holds that rather than the
        // caller's context.
        this.context = context.getApplicationContext();
    }

    public void bind(LoginInfo info, LoginCallback callback) {
        request(info, true, callback);
    }

    public void unbind(LoginInfo info, LoginCallback callback) {
        request(info, false, callback);
    }

    private void request(LoginInfo info, final boolean bind, final LoginCallback callback) {
        final int platform = info.getPlatform();
        Map<String, String> params = buildCommonParams();
        params.put("usertype", String.valueOf(platform));
        params.put("bind", bind ? "1" : "0");
        // Empty or null fields are left out of the request rather than sent blank.
        putIfSet(params, "code", info.getCode());
        putIfSet(params, "openid", info.getOpenId());
        putIfSet(params, "unionid", info.getUnionid());
        putIfSet(params, "nickname", info.getNickname());
        putIfSet(params, "figureurl", info.getFigureurl());
        HttpClient.get(ApiUrls.bindOtherUrl, params, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                LoginResponseInfo loginInfo = JsonUtils.fromJson(response, LoginResponseInfo.class);
                // A reply that fails to parse, has a code other than "0", or has no data is
                // reported as an error. With no parsed reply, the code is -1 and the message is
                // null.
                if (loginInfo == null || !"0".equals(loginInfo.getCode()) || loginInfo.getData() == null) {
                    callback.onError(platform, loginInfo == null ? -1 : StringUtils.parseInt(loginInfo.getCode()),
                            loginInfo == null ? null : loginInfo.getMsg());
                    return;
                }
                AccountManager accountManager = AccountManager.getInstance(context);
                AccountEvent event = new AccountEvent();
                // Platform 1 maps to event platform 11, and any other platform to 10.
                event.setPlatform(platform == 1 ? 11 : 10);
                // On unbind the current platform is passed unchanged, so removing a login does not
                // switch the active platform.
                saveAccountInfo(context, loginInfo, bind ? platform : accountManager.getCurPlatform(), event);
                // Reads back what was just saved for the requested platform.
                callback.onSuccess(accountManager.getLoginInfo(platform));
            }

            @Override
            public void onFailure(String error) {
                // Transport failures report code -1 with the error text.
                callback.onError(platform, -1, error);
            }
        });
    }

    private static void putIfSet(Map<String, String> params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }
}
