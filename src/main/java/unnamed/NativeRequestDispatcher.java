package unnamed;

import com.melnodex.business.nativeh5.dsbridge.CompletionHandler;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends an H5 page's request through HttpClient (so it carries the common params):
 * params {url, params: {key: value}, type: "e_p" (default) or "e_j"}. The response text completes
 * the call; a network error fails it.
 */
public class NativeRequestDispatcher {

    @SuppressWarnings("unchecked")
    public static void dispatch(JSONObject data, final CompletionHandler finished) {
        JSONObject params = data == null ? null : data.optJSONObject("params");
        String url = params == null ? "" : params.optString("url");
        if (url.isEmpty()) {
            finished.fail("url is empty");
            return;
        }
        Map<String, String> body = new HashMap<>();
        JSONObject fields = params.optJSONObject("params");
        if (fields != null) {
            for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                String key = keys.next();
                body.put(key, fields.optString(key));
            }
        }
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                finished.complete(content);
            }

            @Override
            public void onFailure(String error) {
                finished.fail(error);
            }
        };
        if ("e_j".equals(params.optString("type"))) {
            HttpClient.post(url, body, callback);
        } else {
            HttpClient.get(url, body, callback);
        }
    }
}
