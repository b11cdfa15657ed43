/*
 * Carries one update offer: the new version name, an update type, a description and a download
 * link. Accessors are named differently from the fields they read: getVersionName reads update2v,
 * getDescription reads des, and getDownloadUrl reads url.
 */
package com.melnodex.business.update.bean;

import java.io.Serializable;

public class OtaInfo implements Serializable {

    //更新的新版本名称、版本升级的描述、app的下载路径
    private String update2v; // 升级版本号

    /**
     * Read-only here: it has a getter but no setter.
     */
    private String update_type;
    private String des; // 升级描述

    private String url; // 升级下载链接

    public OtaInfo() {
    }

    public String getUpdate_type() {
        return update_type;
    }

    public String getVersionName() {
        return update2v;
    }

    public void setVersionName(String versionName) {
        this.update2v = versionName;
    }

    public String getDescription() {
        return des;
    }

    public void setDescription(String description) {
        this.des = description;
    }

    public String getDownloadUrl() {
        return url;
    }

    public void setDownloadUrl(String url) {
        this.url = url;
    }

    /**
     * Returns a constant empty string rather than a stored field, as does getTitle below.
     */
    public String getImgUrl() {
        return "";
    }

    public String getTitle() {
        return "";
    }
}
