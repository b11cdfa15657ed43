// Stand-in for the common SDK's ShuMei (device-risk) config: keeps organization and app id.
package com.xm.thirdsdk.ashum;

public class ShuMeiParamConfig {
    private String organization, appid;

    public void setOrganization(String organization) { this.organization = organization; }
    public void setAppid(String appid) { this.appid = appid; }
    public String getOrganization() { return organization; }
    public String getAppid() { return appid; }
}
