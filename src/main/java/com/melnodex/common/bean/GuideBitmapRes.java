/*
 * Serializable holder for one image resource id, so it can travel as an Intent extra.
 */
package com.melnodex.common.bean;

import java.io.Serializable;

/**
 * 引导界面图片资源
 */
public class GuideBitmapRes implements Serializable {
    public final int resId;

    public GuideBitmapRes(int resId) {
        this.resId = resId;
    }
}
