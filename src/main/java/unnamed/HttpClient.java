/*
 * Sends the app's HTTP requests. The three convenience methods build a RequestParams and hand it
 * to send. send merges in the shared common parameters, encodes the map according to the request
 * encoding and issues the call through XMHttpRequestManager, then decodes the reply by the
 * response encoding before passing it on. The tag "e_p" selects ParamEncoder and "e_j" selects
 * ParamCodec; any other tag sends the map and returns the body as is. The static httpClient is
 * built once, when the class loads.
 */
package unnamed;

import com.xm.xmcommon.business.http.XMHttpRequestManager;
import com.xm.xmcommon.business.http.XMRequestCallback;
import com.xm.xmcommon.business.http.XMRequestParams;
import com.xm.xmcommon.business.http.interceptor.GzipInterceptor;
import com.xm.xmcommon.util.XMThreadManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class HttpClient {
    /**
     * Shared OkHttp client whose dispatcher runs calls on XMThreadManager's executor, with
     * 15-second connect and read timeouts and a gzip interceptor.
     */
    public static OkHttpClient httpClient;

    static {
        Dispatcher dispatcher = new Dispatcher(XMThreadManager.getExecutorService());
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .dispatcher(dispatcher)
                    .connectTimeout(15000L, TimeUnit.MILLISECONDS)
                    .readTimeout(15000, TimeUnit.MILLISECONDS)
                    .addInterceptor(new GzipInterceptor())
                    .build();
        }
    }

    /**
     * Builds a POST request whose parameters and reply both use "e_p", with the retry count left
     * at 0.
     */
    public static void get(String url, Map<String, String> params, final RequestCallback callback) {
        RequestParams request = new RequestParams.RequestBuilder()
                .setUrl(url)
                .setParams(params)
                .post()
                .setRequestEncoding("e_p")
                .setResponseEncoding("e_p")
                .build();
        send(request, callback);
    }

    /**
     * Same as get, but retry is passed through as the retry count given to XMHttpRequestManager.
     */
    public static void getWithRetry(String url, Map<String, String> params, int retry, final RequestCallback callback) {
        RequestParams request = new RequestParams.RequestBuilder()
                .setUrl(url)
                .setParams(params)
                .post()
                .setRequestEncoding("e_p")
                .setResponseEncoding("e_p")
                .setRetryCount(retry)
                .build();
        send(request, callback);
    }

    /**
     * POST with "e_j" for both parameters and reply, with the retry count left at 0.
     */
    public static void post(String url, Map<String, String> params, final RequestCallback callback) {
        RequestParams request = new RequestParams.RequestBuilder()
                .setUrl(url)
                .setParams(params)
                .post()
                .setRequestEncoding("e_j")
                .setResponseEncoding("e_j")
                .build();
        send(request, callback);
    }

    /**
     * The caller's map is changed in place: common entries are added to it, and for "e_p" it is
     * cleared and left holding only the encoded "params" entry. A null map is replaced by a new
     * empty one. Example: a map with a=1 and "e_p" ends with params as its only key, holding the
     * encoded form of a plus the common entries.
     */
    public static void send(final RequestParams requestParams, final RequestCallback callback) {
        Map<String, String> allParams = requestParams.getParams();
        if (allParams == null) {
            allParams = new HashMap<>();
        }
        if (requestParams.isAddCommonParams()) {
            // Common entries are added after the caller's, so on a shared key the common value
            // wins.
            allParams.putAll(ParamProvider.getAppCommonParamMap());
        }
        // Any method other than "GET", including null, is sent as post.
        String httpMethod = "GET".equals(requestParams.getMethod()) ? "get" : "post";
        if ("e_p".equals(requestParams.getRequestEncoding())) {
            String encodedParams = ParamEncoder.encodeParams(allParams);
            // The encoded string is computed before the clear, so it covers every entry, the
            // common ones included.
            allParams.clear();
            allParams.put("params", encodedParams);

        } else if ("e_j".equals(requestParams.getRequestEncoding())) {
            allParams = ParamCodec.encodeParams(allParams);
        }
        XMRequestParams xmRequestParam = new XMRequestParams.Builder()
                .setUrl(requestParams.getUrl())
                .setParamMap(allParams)
                .setRetryCount(requestParams.getRetryCount())
                .setMethod(httpMethod)
                .build();
        XMHttpRequestManager.request(xmRequestParam, new XMRequestCallback() {
            @Override
            public void onSuccess(String content) {
                // With no callback the body is not decoded at all.
                if (callback != null) {
                    if ("e_p".equals(requestParams.getResponseEncoding())) {
                        // decodeString returns an empty string when decoding throws, so the
                        // callback gets onSuccess with an empty body rather than onFailure.
                        content = ParamEncoder.decodeString(content);
                    } else if ("e_j".equals(requestParams.getResponseEncoding())) {
                        content = ParamCodec.decryptString(content);
                    }
                    callback.onSuccess(content);
                }
            }

            @Override
            public void onFailure(String error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }
}
