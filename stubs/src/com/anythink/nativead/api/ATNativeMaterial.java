// Stand-in for the AnyThink (TopOn) SDK's ATNativeMaterial: the texts and images of a self-rendered native ad.
package com.anythink.nativead.api;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

/**
 * Icon, logo, media and image getters give null, empty or zero here, not the served ad's
 * creatives.
 */
public class ATNativeMaterial {
    private final String title, description, callToAction, adFrom;

    public ATNativeMaterial(String title, String description, String callToAction, String adFrom) {
        this.title = title;
        this.description = description;
        this.callToAction = callToAction;
        this.adFrom = adFrom;
    }

    public String getTitle() { return title; }
    public String getDescriptionText() { return description; }
    public String getCallToActionText() { return callToAction; }
    public String getAdFrom() { return adFrom; }
    public View getAdIconView() { return null; }
    public String getIconImageUrl() { return ""; }
    public String getAdChoiceIconUrl() { return ""; }
    public Bitmap getAdLogo() { return null; }
    public View getAdMediaView(ViewGroup parent) { return null; }
    public String getMainImageUrl() { return ""; }
    public int getMainImageWidth() { return 0; }
    public int getMainImageHeight() { return 0; }
}
