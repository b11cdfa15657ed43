/*
 * Privacy settings handed to the drama SDK. It refuses access to Android ID, phone state, MAC,
 * ICCID and serial number, and getAndroidId returns the app's own device id from ParamProvider.
 */
package unnamed;

import com.bytedance.sdk.dp.IDPPrivacyController;

public class PrivacyController extends IDPPrivacyController {

    // 是否允许使用Android_id
    @Override
    public boolean isCanUseAndroidId() {
        return false;
    }

    // 是否允许使用PhoneState信息
    @Override
    public boolean isCanUsePhoneState() {
        return false;
    }

    // 是否允许使用Mac信息
    @Override
    public boolean isCanUseMac() {
        return false;
    }

    // 是否允许使用ICCID信息
    @Override
    public boolean isCanUseICCID() {
        return false;
    }

    // 是否允许使用设备序列号信息
    @Override
    public boolean isCanUseSerialNumber() {
        return false;
    }

    // 返回自定义设备ID
    @Override
    public String getAndroidId() {
        return ParamProvider.getDeviceId();
    }
}
