/*
 * Carries one request's settings from HttpClient's builders to HttpClient.send. RequestBuilder
 * collects the values in its own fields and copies them into a single RequestParams on build,
 * using POST when no method was set. Common parameters are added unless turned off, and the params
 * map is kept by reference rather than copied.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Map;

public class RequestParams {

    private String url;
    private String method;
    private int retryCount;
    private String requestEncoding;
    private String responseEncoding;
    private Map<String, String> params;
    /**
     * Defaults to true, so send merges the common parameters unless a builder turns this off.
     */
    private boolean addCommonParams = true;

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getRequestEncoding() {
        return requestEncoding;
    }

    public String getResponseEncoding() {
        return responseEncoding;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Private, so instances come only from RequestBuilder.
     */
    private RequestParams() {

    }

    public boolean isAddCommonParams() {
        return addCommonParams;
    }

    public static class RequestBuilder {
        /**
         * The one instance this builder fills: build returns the same object each time, so
         * changing the builder and calling build again also alters the earlier result.
         */
        private final RequestParams request;
        private String url;
        private String method;
        /**
         * Stays 0 unless setRetryCount is called.
         */
        private int retryCount;
        private String requestEncoding;
        private String responseEncoding;
        private Map<String, String> params;
        private boolean addCommonParams = true;

        public RequestBuilder() {
            this.request = new RequestParams();
        }

        public RequestBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public RequestBuilder setMethod(String method) {
            this.method = method;
            return this;
        }

        public RequestBuilder setRetryCount(int retry) {
            this.retryCount = retry;
            return this;
        }

        public RequestBuilder setRequestEncoding(String requestEncoding) {
            this.requestEncoding = requestEncoding;
            return this;
        }

        public RequestBuilder setResponseEncoding(String responseEncoding) {
            this.responseEncoding = responseEncoding;
            return this;
        }

        public RequestBuilder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public RequestBuilder setAddCommonParams(boolean addCommonParams) {
            this.addCommonParams = addCommonParams;
            return this;
        }

        /**
         * post and get overwrite any method set earlier, so the last call wins.
         */
        public RequestBuilder post() {
            this.method = "POST";
            return this;
        }

        public RequestBuilder get() {
            this.method = "GET";
            return this;
        }

        public RequestParams build() {
            // A null or empty method becomes "POST", so send treats only an explicit "GET" as get.
            if (TextUtils.isEmpty(method)) {
                method = "POST";
            }
            request.url = url;
            request.method = method;
            request.retryCount = retryCount;
            request.requestEncoding = requestEncoding;
            request.responseEncoding = responseEncoding;
            request.params = params;
            request.addCommonParams = addCommonParams;
            return request;
        }
    }
}
