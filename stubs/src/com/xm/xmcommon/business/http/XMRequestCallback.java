// Stand-in for the common SDK's HTTP callback (answered on the main thread).
package com.xm.xmcommon.business.http;

public interface XMRequestCallback {
    void onSuccess(String content);
    void onFailure(String error);
}
