// Stand-in for the drama-content SDK's drama detail listener (page change, episode lock, reward).
package com.bytedance.sdk.dp;

import java.util.Map;

public abstract class IDPDramaListener extends IDPListener {
    public void onDPPageChange(int index, Map<String, Object> map) {}

    public boolean isNeedBlock(DPDrama drama, int index, Map<String, Object> map) { return false; }

    public void showAdIfNeeded(DPDrama drama, Callback callback, Map<String, Object> map) {}

    public interface Callback {
        void onDramaRewardArrived();
    }
}
