/*
 * Describes the guide screens: an image resource for the enter button and an ordered list of image
 * resources for the guide pages. It is Serializable so that it can be passed whole, for example
 * inside an Intent.
 */
package com.melnodex.common.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 引导界面对象
 */
public class GuideResBean implements Serializable {

    private GuideBitmapRes btnBitmapRes; //进入按钮图片资源
    /**
     * In display order, one entry per guide page.
     */
    private List<GuideBitmapRes> bitmapResList;


    public GuideResBean(GuideBitmapRes btnBitmapRes, List<GuideBitmapRes> bitmapResList) {
        this.btnBitmapRes = btnBitmapRes;
        this.bitmapResList = bitmapResList;
    }

    public GuideBitmapRes getBtnBitmapRes() {
        return btnBitmapRes;
    }

    public void setBtnBitmapRes(GuideBitmapRes btnBitmapRes) {
        this.btnBitmapRes = btnBitmapRes;
    }

    public List<GuideBitmapRes> getBitmapResList() {
        return bitmapResList;
    }

    public void setBitmapResList(List<GuideBitmapRes> bitmapResList) {
        this.bitmapResList = bitmapResList;
    }
}
