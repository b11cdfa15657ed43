// Stand-in for the AnyThink (TopOn) SDK's NativeAd: one loaded self-rendered native ad.
package com.anythink.nativead.api;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.anythink.core.api.ATAdInfo;

import java.util.ArrayList;
import java.util.List;

public class NativeAd {
    private final ATAdInfo adInfo;
    private final ATNativeMaterial material;
    private ATNativeEventListener eventListener;
    private ATNativeDislikeListener dislikeListener;

    public NativeAd(ATAdInfo adInfo, ATNativeMaterial material) {
        this.adInfo = adInfo;
        this.material = material;
    }

    public ATAdInfo getAdInfo() { return adInfo; }
    public boolean isNativeExpress() { return false; }
    public ATNativeMaterial getAdMaterial() { return material; }
    public void setNativeEventListener(ATNativeEventListener l) { eventListener = l; }
    public void setDislikeCallbackListener(ATNativeDislikeListener l) { dislikeListener = l; }

    /** Puts the render view into the ad container when it is not there yet. */
    public void renderAdContainer(ATNativeAdView container, View renderView) {
        if (renderView != null && renderView.getParent() == null) container.addView(renderView);
    }

    /** Wires clicks and the close view, then reports the impression on the main thread. */
    public void prepare(final ATNativeAdView view, ATNativePrepareInfo info) {
        List<View> clickViews = new ArrayList<>(info.getClickViewList());
        if (info instanceof ATNativePrepareExInfo) clickViews.addAll(((ATNativePrepareExInfo) info).getCreativeClickViewList());
        for (View v : clickViews) {
            if (v != null) v.setOnClickListener(c -> { if (eventListener != null) eventListener.onAdClicked(view, adInfo); });
        }
        if (info.getCloseView() != null) {
            info.getCloseView().setOnClickListener(c -> { if (dislikeListener != null) dislikeListener.onAdCloseButtonClick(view, adInfo); });
        }
        new Handler(Looper.getMainLooper()).post(() -> { if (eventListener != null) eventListener.onAdImpressed(view, adInfo); });
    }
}
