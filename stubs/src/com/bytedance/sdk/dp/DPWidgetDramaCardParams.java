// Stand-in for the drama-content SDK's drama card (inline preview) parameters.
package com.bytedance.sdk.dp;

import android.view.View;

public class DPWidgetDramaCardParams {
    boolean mute;
    boolean autoPlay;
    View.OnClickListener clickListener;

    public static DPWidgetDramaCardParams obtain() { return new DPWidgetDramaCardParams(); }

    /**
     * Width and looping are ignored in this stub, while the real params apply them to the card.
     */
    public DPWidgetDramaCardParams width(int dp) { return this; }
    public DPWidgetDramaCardParams looping(boolean looping) { return this; }
    public DPWidgetDramaCardParams muteDefault(boolean m) { mute = m; return this; }
    public DPWidgetDramaCardParams autoPlay(boolean a) { autoPlay = a; return this; }
    public DPWidgetDramaCardParams clickListener(View.OnClickListener l) { clickListener = l; return this; }
}
