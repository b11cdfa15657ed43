// Stand-in for the drama-content SDK's privacy switches (overridden by the app).
package com.bytedance.sdk.dp;

public abstract class IDPPrivacyController {
    public boolean isCanUseAndroidId() { return true; }
    public boolean isCanUsePhoneState() { return true; }
    public boolean isCanUseMac() { return true; }
    public boolean isCanUseICCID() { return true; }
    public boolean isCanUseSerialNumber() { return true; }
    public String getAndroidId() { return null; }
}
