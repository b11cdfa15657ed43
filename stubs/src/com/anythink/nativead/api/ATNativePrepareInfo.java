// Stand-in for the AnyThink (TopOn) SDK's ATNativePrepareInfo: the views a native ad registers.
package com.anythink.nativead.api;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ATNativePrepareInfo {
    private View closeView;
    private List<View> clickViewList = new ArrayList<>();
    private View descView, iconView, adLogoView, ctaView, mainImageView, adFromView;

    public void setDescView(View v) { descView = v; }
    public void setIconView(View v) { iconView = v; }
    public void setAdLogoView(View v) { adLogoView = v; }
    public void setCtaView(View v) { ctaView = v; }
    public void setMainImageView(View v) { mainImageView = v; }
    public void setAdFromView(View v) { adFromView = v; }
    public void setCloseView(View v) { closeView = v; }
    public void setClickViewList(List<View> list) { clickViewList = list; }

    public View getCloseView() { return closeView; }
    public List<View> getClickViewList() { return clickViewList; }
}
