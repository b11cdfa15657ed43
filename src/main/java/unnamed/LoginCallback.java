package unnamed;

import com.melnodex.business.app.account.bean.LoginInfo;

/**
 * Outcome of a sign-in or account bind.
 */
public interface LoginCallback {
    void onSuccess(LoginInfo info);

    void onError(int code, int subCode, String msg);
}
