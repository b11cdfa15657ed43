// Stand-in for the drama-content SDK's feed (draw) widget parameters.
package com.bytedance.sdk.dp;

import android.view.View;

public class DPWidgetDrawParams {
    long topDramaId = -1;
    boolean hideDramaEnter;
    DPDramaDetailConfig detailConfig;
    IDPDrawListener listener;

    public static DPWidgetDrawParams obtain() { return new DPWidgetDrawParams(); }

    /**
     * The layout options below are ignored in this stub and only return this, while the real
     * params apply each one to the feed.
     */
    public DPWidgetDrawParams adOffset(int dp) { return this; }
    public DPWidgetDrawParams drawContentType(int type) { return this; }
    public DPWidgetDrawParams drawChannelType(int type) { return this; }
    public DPWidgetDrawParams hideClose(boolean hide, View.OnClickListener onClose) { return this; }
    public DPWidgetDrawParams hideChannelName(boolean hide) { return this; }
    public DPWidgetDrawParams hideDramaInfo(boolean hide) { return this; }
    public DPWidgetDrawParams titleTopMargin(int dp) { return this; }
    public DPWidgetDrawParams bottomOffset(int dp) { return this; }

    public DPWidgetDrawParams hideDramaEnter(boolean hide) { hideDramaEnter = hide; return this; }
    public DPWidgetDrawParams topDramaId(long id) { topDramaId = id; return this; }
    public DPWidgetDrawParams dramaDetailConfig(DPDramaDetailConfig config) { detailConfig = config; return this; }
    public DPWidgetDrawParams listener(IDPDrawListener l) { listener = l; return this; }
}
