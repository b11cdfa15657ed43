// Stand-in for the common SDK's app-supplied user params.
package com.xm.xmcommon.interfaces;

import java.util.Map;

public interface IXMCustomParams {
    String getLoginToken();
    String getPlatformId();
    String getAccid();
    String getMuid();
    String getMobile();
    String getSex();
    String getBirthday();
    String getRegisterTime();
    String getUserType();
    boolean isVisitor();
    Map<String, String> getExtraUserInfoMap();
}
