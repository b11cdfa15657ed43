// Stand-in for the AnyThink (TopOn) SDK's ATNativePrepareExInfo: prepare info with creative click views.
package com.anythink.nativead.api;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ATNativePrepareExInfo extends ATNativePrepareInfo {
    private List<View> creativeClickViewList = new ArrayList<>();

    public void setCreativeClickViewList(List<View> list) { creativeClickViewList = list; }
    public List<View> getCreativeClickViewList() { return creativeClickViewList; }
}
