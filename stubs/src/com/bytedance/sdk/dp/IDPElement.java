// Stand-in for the drama-content SDK's drama card element (inline preview view).
package com.bytedance.sdk.dp;

import android.view.View;

public interface IDPElement {
    View getView();

    DPDrama getDrama();

    boolean isPlaying();

    void start();

    void pause();

    void stop();

    void destroy();

    void setMute(boolean mute);
}
