// Stand-in for the drama-content SDK's common video callbacks (base of the draw and drama listeners).
package com.bytedance.sdk.dp;

import java.util.Map;

public abstract class IDPListener {
    public void onDPSeekTo(int index, long toTime) {}
    public void onDPVideoPlay(Map<String, Object> map) {}
    public void onDPVideoPause(Map<String, Object> map) {}
    public void onDPVideoContinue(Map<String, Object> map) {}
    public void onDPVideoCompletion(Map<String, Object> map) {}
    public void onDPVideoOver(Map<String, Object> map) {}
}
