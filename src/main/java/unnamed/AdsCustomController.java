package unnamed;

import com.bytedance.sdk.openadsdk.TTCustomController;

/**
 * Keeps the ad SDK from reading hardware identifiers, as PrivacyController does for the drama
 * SDK, and gives it the app's own device id instead.
 */
public class AdsCustomController extends TTCustomController {

    @Override
    public boolean isCanUsePhoneState() {
        return false;
    }

    @Override
    public boolean isCanUseWifiState() {
        // The MAC address is read through the wifi state.
        return false;
    }

    @Override
    public boolean isCanUseAndroidId() {
        return false;
    }

    @Override
    public String getAndroidId() {
        return ParamProvider.getDeviceId();
    }
}
