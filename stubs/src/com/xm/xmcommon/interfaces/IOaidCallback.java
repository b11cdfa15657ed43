// Stand-in for the common SDK's OAID-ready callback.
package com.xm.xmcommon.interfaces;

public interface IOaidCallback {
    void onFetchSuccess();
}
