package unnamed;

import com.melnodex.business.login.bean.LoginOptions;
import com.melnodex.business.login.bean.LoginResponseInfo;

/**
 * Automatic (visitor) login: the backend gives the device (deviceid in the common params) a visitor
 * account, saved as platform 0. One instance serves every call; a call while a request runs does
 * nothing, and the answer is dropped if a login was stored meanwhile.
 */
public class SessionTask extends LoginInfoSaver {
    private boolean running;

    public void execute() {
        if (running) {
            return;
        }
        running = true;
        HttpClient.get(ApiUrls.visitorLoginUrl, buildCommonParams(), new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                running = false;
                LoginResponseInfo loginInfo = JsonUtils.fromJson(response, LoginResponseInfo.class);
                if (loginInfo != null && "0".equals(loginInfo.getCode())
                        && AccountManager.getInstance(AppGlobals.getContext()).getCurLoginInfo() == null) {
                    LoginOptions options = new LoginOptions.Builder().setAutoLogin(true).build();
                    saveLoginInfo(AppGlobals.getContext(), loginInfo, 0, false, options);
                }
            }

            @Override
            public void onFailure(String error) {
                running = false;
            }
        });
    }
}
