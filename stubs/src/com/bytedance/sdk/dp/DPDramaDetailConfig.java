// Stand-in for the drama-content SDK's drama detail configuration.
package com.bytedance.sdk.dp;

import android.content.Context;
import android.view.View;

public class DPDramaDetailConfig {
    IDPDramaListener listener;
    IDramaDetailEnterDelegate enterDelegate;

    public interface IDramaDetailEnterDelegate {
        void onEnter(Context context, DPDrama drama, int from);
    }

    public static DPDramaDetailConfig obtain(String mode) { return new DPDramaDetailConfig(); }

    /**
     * The layout options below are ignored in this stub and only return this, while the real
     * config applies each one to the detail page.
     */
    public DPDramaDetailConfig bottomOffset(int dp) { return this; }
    public DPDramaDetailConfig infiniteScrollEnabled(boolean enabled) { return this; }
    public DPDramaDetailConfig scriptTipsTopMargin(int dp) { return this; }
    public DPDramaDetailConfig hideLeftTopTips(boolean hide, View.OnClickListener onClick) { return this; }
    public DPDramaDetailConfig showCellularToast(boolean show) { return this; }
    public DPDramaDetailConfig hideMore(boolean hide) { return this; }

    public DPDramaDetailConfig listener(IDPDramaListener l) { listener = l; return this; }
    public DPDramaDetailConfig setEnterDelegate(IDramaDetailEnterDelegate delegate) { enterDelegate = delegate; return this; }
}
