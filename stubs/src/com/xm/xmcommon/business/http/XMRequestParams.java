// Stand-in for the common SDK's HTTP request description.
package com.xm.xmcommon.business.http;

import java.util.HashMap;
import java.util.Map;

public class XMRequestParams {
    private String url, method = "post";
    private Map<String, String> paramMap = new HashMap<>();
    private int retryCount;

    public String getUrl() { return url; }
    public String getMethod() { return method; }
    public Map<String, String> getParamMap() { return paramMap; }
    public int getRetryCount() { return retryCount; }

    public static class Builder {
        private final XMRequestParams p = new XMRequestParams();

        public Builder setUrl(String url) { p.url = url; return this; }
        public Builder setParamMap(Map<String, String> map) { if (map != null) p.paramMap = map; return this; }
        public Builder setRetryCount(int count) { p.retryCount = count; return this; }
        /** "get" or "post" (any case). */
        public Builder setMethod(String method) { if (method != null) p.method = method; return this; }
        public XMRequestParams build() { return p; }
    }
}
