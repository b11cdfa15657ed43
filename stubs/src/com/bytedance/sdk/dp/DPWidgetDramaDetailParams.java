// Stand-in for the drama-content SDK's drama detail widget parameters.
package com.bytedance.sdk.dp;

public class DPWidgetDramaDetailParams {
    DPDramaDetailConfig detailConfig;
    long id;
    int index = 1;

    public static DPWidgetDramaDetailParams obtain() { return new DPWidgetDramaDetailParams(); }

    public DPWidgetDramaDetailParams detailConfig(DPDramaDetailConfig config) { detailConfig = config; return this; }
    public DPWidgetDramaDetailParams id(long dramaId) { id = dramaId; return this; }
    public DPWidgetDramaDetailParams index(int episode) { index = episode; return this; }
}
