/*
 * Turns a login reply into an AccountInfo and stores it through AccountManager. saveLoginInfo
 * picks the login type from whether a token was used. saveAccountInfo copies the per-user-type
 * profiles, tokens, ids, invite and VIP data into the account, keeps the previously stored sex and
 * age on token logins, and saves it. Subclasses such as TokenLoginHelper use buildCommonParams for
 * their request parameters.
 */
package unnamed;

import android.content.Context;

import com.melnodex.business.app.account.bean.AccountInfo;
import com.melnodex.business.app.account.bean.LoginInfo;
import com.melnodex.business.dramacontent.common.manager.DramaConfigManager;
import com.melnodex.business.login.bean.LoginOptions;
import com.melnodex.business.login.bean.LoginResponseInfo;
import com.xm.xmcommon.XMCommonManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class LoginInfoSaver {

    /**
     * A null context, response or options skips saving. Token logins use login type platform 3.
     * Other logins use 2.
     */
    protected void saveLoginInfo(Context context, LoginResponseInfo loginInfo, int platform, boolean tokenLogin, LoginOptions options) {
        if (context == null || loginInfo == null || options == null) {
            return;
        }
        AccountEvent loginType = new AccountEvent();
        if (tokenLogin) {
            loginType.setPlatform(3);
        } else {
            loginType.setPlatform(2);
        }
        // platform goes to the AccountInfo unchanged, separate from the 2 or 3 held in loginType.
        saveAccountInfo(context, loginInfo, platform, loginType);
    }

    /**
     * A missing data or userinfo block skips saving and leaves the stored account unchanged.
     */
    public void saveAccountInfo(Context context, LoginResponseInfo loginInfo, int platform, AccountEvent loginType) {
        LoginResponseInfo.DataBean dataBean = loginInfo.getData();
        if (dataBean == null) {
            return;
        }
        LoginResponseInfo.DataBean.UserinfoBean userinfo = dataBean.getUserinfo();
        if (userinfo == null) {
            return;
        }
        // Keyed by parsed user type, so two entries with usertype "2" leave one map entry, the
        // later one.
        Map<Integer, LoginInfo> accountInfos = new HashMap<Integer, LoginInfo>();
        List<LoginResponseInfo.DataBean.UserinfoBean.InfoBean> infoList = userinfo.getInfo();
        if (infoList != null) {
            for (LoginResponseInfo.DataBean.UserinfoBean.InfoBean infoBean : infoList) {
                int gender = StringUtils.parseInt(infoBean.getSex());
                int usertype = StringUtils.parseInt(infoBean.getUsertype());
                LoginInfo accountInfo = new LoginInfo();
                accountInfo.setNickname(infoBean.getNickname());
                accountInfo.setFigureurl(infoBean.getFigureurl());
                accountInfo.setAccount(infoBean.getAccountname());
                accountInfo.setSex(gender);
                accountInfo.setPlatform(usertype);
                accountInfo.setRegDate(infoBean.getCreatetime());
                accountInfos.put(usertype, accountInfo);
            }
        }

        AccountInfo accountInfo = new AccountInfo(accountInfos, platform);
        accountInfo.setOnLine(true);
        accountInfo.setLoginToken(dataBean.getLogin_token());
        accountInfo.setTsid(dataBean.getTsid());
        accountInfo.setInviteCode(dataBean.getInvite_code());
        accountInfo.setAccid(userinfo.getAccid());
        accountInfo.setMid(userinfo.getMid());
        accountInfo.setMobile(userinfo.getMobile());
        // Only the exact string "1" counts as invited, and only then is the pending invite info
        // cleared through XMCommonManager.
        if ("1".equals(dataBean.getHave_invited())) {
            accountInfo.setHaveInvited(true);
            XMCommonManager.getInstance().clearInviteInfoAfterLogin();
        } else {
            accountInfo.setHaveInvited(false);
        }
        // Likewise, first login is true only for the exact string "1".
        accountInfo.setFirstLogin("1".equals(dataBean.getFirst_login()));

        // Without member info the VIP fields stay unset and DramaConfigManager's K-less value is
        // not touched.
        LoginResponseInfo.DataBean.VipMemberBean member_info = dataBean.getMember_info();
        if (member_info != null) {
            accountInfo.setVipStatus(member_info.getIs_vip());
            // Only an is_vip of exactly 1 sets the VIP flag, while the raw value is still kept as
            // the VIP status.
            accountInfo.setVip(member_info.getIs_vip() == 1);
            accountInfo.setVipValid(member_info.getValid());
            accountInfo.setKValue(member_info.getK_value());
            DramaConfigManager.getInstance().setKLessValue(member_info.getK_less_value());
        }

        // Read before the save below, so the copied sex and age come from the account stored
        // earlier.
        AccountInfo oldAccount = AccountManager.getInstance(context).getAccountInfo();
        int loginPlatform = loginType.getPlatform();
        // 3 marks a token re-login: keep the locally stored sex and age
        boolean tokenLogin = (loginPlatform == 3);
        if (oldAccount != null && tokenLogin) {
            accountInfo.setSex(oldAccount.getSex());
            accountInfo.setAge(oldAccount.getAge());
        }

        AccountManager.getInstance(context).saveAccountWithCallback(accountInfo, loginType);
    }

    /**
     * Merges the second common map and then the risk-control map; on a shared key the risk-control
     * value wins.
     */
    protected Map<String, String> buildCommonParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.putAll(ParamProvider.getSecondAppCommonParamMap());
        params.putAll(ParamProvider.getRiskControlAppCommonMap());
        return params;
    }
}
