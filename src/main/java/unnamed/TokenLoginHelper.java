/*
 * Performs a token login in the background and stores the result. loginWithToken sends the token
 * with the common parameters. A "0" reply is parsed into a LoginResponseInfo and saved through
 * saveLoginInfo as a token login, which gives it login type 3. A code other than "0" or "100" logs
 * the account out, and an empty reply, network failure or parse error changes nothing.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.melnodex.business.login.bean.LoginOptions;
import com.melnodex.business.login.bean.LoginResponseInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The context is taken from AppGlobals at construction.
 */
public class TokenLoginHelper extends LoginInfoSaver {

    private Context context;

    public TokenLoginHelper() {
        context = AppGlobals.getContext();
    }

    public void loginWithToken(String loginToken, final int platform) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("lt", loginToken);
        // Common entries are added after lt, so a common entry named lt would replace the token.
        params.putAll(buildCommonParams());

        HttpClient.get(ApiUrls.loginWithTokenUrl, params, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    if ("0".equals(code)) {
                        LoginResponseInfo loginInfo = JsonUtils.fromJson(response, LoginResponseInfo.class);
                        if (loginInfo != null) {
                            applyLoginResponse(loginInfo, platform);
                        }
                    } else if (!"100".equals(code)) {
                        AccountManager.getInstance(context).logout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    private void applyLoginResponse(LoginResponseInfo loginInfo, int platform) {
        LoginResponseInfo.DataBean dataBean = loginInfo.getData();
        if (dataBean == null) {
            return;
        }
        // Built only to pass saveLoginInfo's null check; that method does not use the options
        // beyond the check.
        LoginOptions options = new LoginOptions.Builder().setAutoLogin(true).build();
        super.saveLoginInfo(context, loginInfo, platform, true, options);
    }
}
