/*
 * Process-wide account state: a lazily created singleton holds one AccountInfo, loaded from
 * AccountStorage when first built and replaced in memory before each save to storage. Saves are
 * synchronized and, given an event, post it on the event bus afterwards, so listeners see the
 * updated state. Most getters first call isLoggedIn, which needs a loaded account, a LoginInfo in
 * the account map under the current platform key, and the online flag set; otherwise they return
 * "", 0, false or null. logout clears the online flag and saves, so those getters fall back to
 * their defaults.
 */
package unnamed;

import android.content.Context;

import com.melnodex.business.app.account.bean.AccountInfo;
import com.melnodex.business.app.account.bean.LoginInfo;

public class AccountManager {
    private Context context;
    private AccountInfo accountInfo;

    private static volatile AccountManager instance;

    /**
     * Double-checked locking on a volatile field builds the instance once; the context argument of
     * later calls is ignored.
     */
    public static AccountManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private AccountManager(Context context) {
        this.context = context.getApplicationContext();
        // Reading storage here means the first getInstance call pays for the preferences read and
        // JSON parse; a missing or unreadable record leaves accountInfo null.
        loadAccountInfo(this.context);
    }

    private synchronized void loadAccountInfo(Context context) {
        accountInfo = AccountStorage.loadAccount(context);
    }

    public synchronized void saveAccountWithCallback(AccountInfo currentAccount, AccountEvent event) {
        setAccountInfo(currentAccount);
        AccountStorage.saveAccount(context, currentAccount);

        // With a null event the account is still stored but nothing is posted.
        if (event != null) {
            EventBus.getInstance().post(event);
        }
    }

    private void setAccountInfo(AccountInfo currentAccount) {
        accountInfo = currentAccount;
    }

    public int getCurPlatform() {
        if (accountInfo != null) {
            return accountInfo.getCurPlatform();
        }
        return -1;
    }

    public LoginInfo getCurLoginInfo() {
        if (accountInfo != null) {
            int platform = accountInfo.getCurPlatform();
            // The map is keyed by platform number, so this yields the entry for whichever platform
            // the account marks as current.
            return accountInfo.getAccountMap().get(platform);
        }
        return null;
    }

    public LoginInfo getLoginInfo(int platform) {
        if (accountInfo != null) {
            return accountInfo.getAccountMap().get(platform);
        }
        return null;
    }

    public String getAccid() {
        if (!isLoggedIn()) {
            return "";
        }
        return accountInfo.getAccid();
    }

    public String getMid() {
        if (!isLoggedIn()) {
            return "";
        }
        return accountInfo.getMid();
    }

    public String getMobile() {
        if (!isLoggedIn()) {
            return "";
        }
        return accountInfo.getMobile();
    }

    public boolean isLoggedIn() {
        if(accountInfo == null){
            return false;
        }
        if(getCurLoginInfo() == null){
            return false;
        }
        // Being online alone is not enough: an account whose current platform has no map entry
        // counts as logged out.
        return accountInfo.isOnLine();
    }

    public void logout() {
        if (accountInfo == null) {
            return;
        }
        accountInfo.setOnLine(false);
        // The same shared AccountInfo object is changed and then saved with an event tagged
        // platform 5.
        saveAccountForPlatform(accountInfo, 5);
    }

    public synchronized void saveAccountForPlatform(AccountInfo currentAccount, int platform) {
        AccountEvent accountEvent = new AccountEvent();
        accountEvent.setPlatform(platform);
        saveAccountWithCallback(currentAccount, accountEvent);
    }

    public String getLoginToken() {
        if (!isLoggedIn()) {
            return "";
        }
        return accountInfo.getLoginToken();
    }

    public String getAccount() {
        if (!isLoggedIn()) {
            return "";
        }
        LoginInfo loginInfo = getCurLoginInfo();
        if (loginInfo != null) {
            return loginInfo.getAccount();
        }
        return "";
    }

    public String getTsid() {
        if (!isLoggedIn()) {
            return "";
        }
        return accountInfo.getTsid();
    }

    public String getInviteCode() {
        if (!isLoggedIn()) {
            return "";
        }
        return accountInfo.getInviteCode();
    }

    public String getFigureUrl() {
        LoginInfo loginInfo = getValidLoginInfo();
        if (loginInfo != null) {
            return loginInfo.getFigureurl();
        }
        return "";
    }

    public String getNickname() {
        LoginInfo loginInfo = getValidLoginInfo();
        return loginInfo != null ? loginInfo.getNickname() : "";
    }

    public LoginInfo getValidLoginInfo() {
        if (!isLoggedIn()) {
            return null;
        }
        if (accountInfo.getAccountMap() == null) {
            return null;
        }
        return getCurLoginInfo();
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setHaveInvited(boolean haveInvited) {
        if (!isLoggedIn()) {
            return;
        }
        // Only the in-memory account changes; the value reaches storage with the next save call.
        accountInfo.setHaveInvited(haveInvited);
    }

    public String getRegDate() {
        // Unlike most getters this one does not check isLoggedIn, so it still returns the stored
        // date after logout.
        LoginInfo loginInfo = getCurLoginInfo();
        if (loginInfo != null) {
            return loginInfo.getRegDate();
        }
        return "";
    }

    public String getBindFlag() {
        // Also not gated by login state: returns "1" whenever the map holds an entry under key 2,
        // else "0".
        return getLoginInfo(2) != null ? "1" : "0";
    }

    public boolean isVisitorLogin() {
        if (!isLoggedIn()) {
            return false;
        }
        int curPlatform = getCurPlatform();
        return curPlatform == 0;
    }

    public boolean isVip() {
        if (!isLoggedIn()) {
            return false;
        }
        // getVipValid is compared with the wall clock in milliseconds, so an expiry earlier than
        // now gives false even when the stored VIP flag is true; for example vipValid 1000 with a
        // clock of 2000 returns false here.
        if (System.currentTimeMillis() > accountInfo.getVipValid()) {
            return false;
        }
        return accountInfo.isVip();
    }

    public int getVipStatus() {
        if (!isLoggedIn()) {
            return 0;
        }
        return accountInfo.getVipStatus();
    }

    public String getVipValidDate() {
        if (!isLoggedIn()) {
            return "";
        }
        long vipValid = accountInfo.getVipValid();
        return DateUtils.format(vipValid, "yyyy-MM-dd");
    }

    public int getKValue() {
        if (!isLoggedIn()) {
            return 0;
        }
        return accountInfo.getKValue();
    }
}
