/*
 * Polling task that posts the account id, app version, city and login flag to the polling config
 * endpoint, parses the reply with PollingConfigParser, and passes the server's interval back to
 * PollingTask.setInterval. One instance is created through double-checked getInstance, and the
 * latest non-empty reply is kept in lastResponse.
 */
package unnamed;

import android.text.TextUtils;

import com.melnodex.business.polling.bean.PollingConfigInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 轮询器. 默认 5 分钟一次
 */
public class ConfigPollingTask extends PollingTask {

    private static ConfigPollingTask instance;

    /**
     * Overwritten only by non-empty replies, so an empty response keeps the previous value.
     */
    public static String lastResponse = "";


    /**
     * 返回轮询的单例
     */
    public static ConfigPollingTask getInstance() {
        if (instance == null) {
            synchronized (ConfigPollingTask.class) {
                if (instance == null) {
                    instance = new ConfigPollingTask();
                }
            }
        }
        return instance;
    }


    private ConfigPollingTask() {
    }


    @Override
    protected RequestParams buildRequest() {
        // A logged-out user sends the literal text "null" as the account id, with haslogin "0".
        String accountId = "null";
        String isLogin = "0";

        if (ParamProvider.isLoggedIn()) {
            accountId = ParamProvider.getAccountId();
            isLogin = "1";
        }

        Map<String, String> params = new HashMap<>();
        params.put("ttaccid", accountId);
        params.put("version", ParamProvider.getAppVer());
        params.put("position", ParamProvider.getCity());
        params.put("haslogin", isLogin);
        return new RequestParams.RequestBuilder()
                .setUrl(ApiUrls.pollingConfigUrl)
                .setParams(params)
                .post()
                .setRequestEncoding("e_j")
                .build();

    }

    /**
     * 处理轮询配置
     */
    @Override
    protected void handleResponse(String response) {
        PollingConfigInfo configInfo = parseConfig(response);
        applyConfig(configInfo);
        if (!TextUtils.isEmpty(response)) {
            lastResponse = response;
        }
    }

    private PollingConfigInfo parseConfig(String response) {
        return new PollingConfigParser().parse(response);
    }

    private void applyConfig(PollingConfigInfo configInfo) {
        if (configInfo == null) {
            return;
        }
        // setInterval ignores any value under 300 seconds or equal to the current one, so only a
        // real change reschedules the timer.
        setInterval(configInfo.getPolling_interval());
    }


    @Override
    protected String getPreferenceKey() {
        // PollingTask.init reads the stored interval under this key, and setInterval writes it
        // there.
        return "queue_request_interval";
    }
}
