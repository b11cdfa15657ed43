// Stand-in for the drama-content SDK's feed (draw) listener.
package com.bytedance.sdk.dp;

public abstract class IDPDrawListener extends IDPListener {
    public void onDPRefreshFinish() {}
}
