// Stand-in for the common SDK's XMCommonConfig (built once by the app, read by the SDK).
package com.xm.xmcommon;

import com.xm.thirdsdk.ashum.ShuMeiParamConfig;
import com.xm.xmcommon.interfaces.IXMCustomParams;

import java.util.concurrent.ExecutorService;

public class XMCommonConfig {
    String appTypeId, appQid, smallVer;
    boolean test;
    IXMCustomParams customParams;
    ShuMeiParamConfig shuMeiParamConfig;
    ExecutorService executorService;

    public String getAppTypeId() { return appTypeId; }
    public String getAppQid() { return appQid; }
    public String getSmallVer() { return smallVer; }
    public boolean isTest() { return test; }
    public IXMCustomParams getCustomParams() { return customParams; }
    public ShuMeiParamConfig getShuMeiParamConfig() { return shuMeiParamConfig; }
    public ExecutorService getExecutorService() { return executorService; }

    public static class Builder {
        private final XMCommonConfig c = new XMCommonConfig();

        public Builder setAppTypeId(String v) { c.appTypeId = v; return this; }
        public Builder setAppQid(String v) { c.appQid = v; return this; }
        public Builder setSmallVer(String v) { c.smallVer = v; return this; }
        public Builder setTest(boolean v) { c.test = v; return this; }
        public Builder setCustomParams(IXMCustomParams v) { c.customParams = v; return this; }
        public Builder setShuMeiParamConfig(ShuMeiParamConfig v) { c.shuMeiParamConfig = v; return this; }
        public Builder setExecutorService(ExecutorService v) { c.executorService = v; return this; }
        public XMCommonConfig build() { return c; }
    }
}
