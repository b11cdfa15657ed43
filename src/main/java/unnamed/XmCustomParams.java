/*
 * Supplies user and channel details to the XM common SDK, which receives an instance through
 * setCustomParams in XmSdkInitializer. Each getter queries AccountManager at call time, so values
 * follow the current login. Platform id, sex and birthday are always null, and isVisitor is always
 * false.
 */
package unnamed;

import com.xm.xmcommon.interfaces.IXMCustomParams;

import java.util.HashMap;
import java.util.Map;

public class XmCustomParams implements IXMCustomParams {
    @Override
    public String getLoginToken() {
        return AccountManager.getInstance(AppGlobals.getContext()).getLoginToken();
    }

    @Override
    public String getPlatformId() {
        return null;
    }

    @Override
    public String getAccid() {
        return AccountManager.getInstance(AppGlobals.getContext()).getAccid();
    }

    @Override
    public String getMuid() {
        return AccountManager.getInstance(AppGlobals.getContext()).getMid();
    }

    @Override
    public String getMobile() {
        return AccountManager.getInstance(AppGlobals.getContext()).getMobile();
    }

    @Override
    public String getSex() {
        return null;
    }

    @Override
    public String getBirthday() {
        return null;
    }

    @Override
    public String getRegisterTime() {
        return AccountManager.getInstance(AppGlobals.getContext()).getRegDate();
    }

    @Override
    public String getUserType() {
        int curPlatform = AccountManager.getInstance(AppGlobals.getContext()).getCurPlatform();
        // Negative platform codes map to an empty string. Zero or above is sent as its decimal
        // text, so 3 becomes "3".
        return curPlatform >= 0 ? String.valueOf(curPlatform) : "";
    }

    @Override
    public boolean isVisitor() {
        return false;
    }

    @Override
    public Map<String, String> getExtraUserInfoMap() {
        // Returns an empty map, never null, when there is no channel; otherwise the channel goes
        // in under dyqid.
        Map<String, String> params = new HashMap<>();
        String channel = ChannelHelper.getChannel(AppGlobals.getContext());
        if (!StringUtils.isEmpty(channel)) {
            params.put("dyqid", channel);
        }
        return params;
    }
}
