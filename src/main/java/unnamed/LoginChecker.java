/*
 * Asks the server whether an account name exists for a user type and turns the JSON reply into one
 * of three callback outcomes. When the data's status is true, a dialog is shown first and the
 * button pressed decides the outcome: confirm gives onRejected and cancel gives onError. A false
 * status gives onAccepted. An empty reply, destroyed activity, non-"0" code, missing data, parse
 * exception or network failure gives onError.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.melnodex.business.common.view.dialog.CommonDialog;
import com.melnodex.zhuiju.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginChecker {
    /**
     * Sent through HttpClient.get, so it is a POST with "e_p" encoding plus the common parameters;
     * accountName and usertype go out as the accountname and usertype fields.
     */
    public void checkAccountStatus(final Activity activity, String accountName, int usertype, final AccountCheckCallback listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("accountname", accountName);
        params.put("usertype", String.valueOf(usertype));
        HttpClient.get(ApiUrls.loginNameUserTypeExistUrl, params, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                // The activity is checked before parsing because the dialog below needs a live
                // activity to show.
                if (TextUtils.isEmpty(response) || ActivityUtils.isActivityDestroyed(activity)) {
                    if (listener != null) {
                        listener.onError();
                    }
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    if ("0".equals(code)) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        if (dataObject == null) {
                            if (listener != null) {
                                listener.onError();
                            }
                            return;
                        }
                        // optBoolean gives false when status is missing, and that case leads to
                        // onAccepted.
                        if (dataObject.optBoolean("status")) {
                            // The dialog uses the string resource R.string.ao with an empty second
                            // text; the outcome comes from the button handlers, not from this
                            // call.
                            CommonDialog.create(activity, activity.getString(R.string.ao), "",
                                    new CommonDialog.OnButtonClickListener() {
                                        @Override
                                        public void onCancel(String s) {
                                            if (listener != null) {
                                                listener.onError();
                                            }
                                        }

                                        @Override
                                        public void onConfirm(String s) {
                                            if (listener != null) {
                                                listener.onRejected();
                                            }
                                        }
                                    }).show();
                        } else {
                            if (listener != null) {
                                listener.onAccepted();
                            }
                        }
                        // Returning here keeps a handled "0" reply from also falling through to
                        // the onError below.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onFailure(String error) {
                if (listener != null) {
                    listener.onError();
                }
            }
        });
    }

    public interface AccountCheckCallback {
        public void onAccepted();

        public void onRejected();

        public void onError();
    }
}
