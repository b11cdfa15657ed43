/*
 * Serves ad requests that H5 pages send over a JavaScript bridge, and keeps the host activity so
 * that rewarded video ads can be shown through VideoAdFactory. The call that always replies is
 * videoAsync. It reads position and is_new from the request's params. If position is set,
 * showRewardVideo runs, and its callback maps the ad outcome to a numeric code in a JSON reply. If
 * position is empty, it answers at once with the load-failure code. Either way the reply goes back
 * to the page through the CompletionHandler passed with the call.
 */
package com.melnodex.business.nativeh5.dsbridge.api;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.activity.ComponentActivity;

import com.melnodex.business.ad.bean.AdResultInfo;
import com.melnodex.business.ad.factory.VideoAdFactory;
import com.melnodex.business.nativeh5.dsbridge.CompletionHandler;
import com.melnodex.zhuiju.R;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.functions.Function1;
import unnamed.ToastHelper;

public class AdJsApi {
    /**
     * Host activity, passed to VideoAdFactory as the context for showing videos; it is set once in
     * the constructor.
     */
    private ComponentActivity mActivity;

    //激励视频成功
    private static final int CODE_AD_SUCCESS = 0;
    //激励视频失败
    private static final int CODE_AD_LOAD_FAILED = -1;
    //视频是未激活状态
    private static final int CODE_VIDEO_AD_NOT_VERIFIED = -2;
    /**
     * Sent when the ad result status is 3, the only outcome that also shows a toast before
     * replying.
     */
    private static final int CODE_AD_LOAD_FAILED_LOWER_PRICE = -3;

    private String mVideoSlotId;

    /**
     * The WebView argument is accepted but not stored; only the activity is kept.
     */
    public AdJsApi(ComponentActivity activity, WebView webView) {
        this.mActivity = activity;
    }

    @JavascriptInterface
    public JSONObject imageSync(JSONObject data) {
        JSONObject ret = new JSONObject();
        return ret;
    }

    @JavascriptInterface
    public void videoAsync(JSONObject data, final CompletionHandler handler) {
        // optString and optInt fall back to an empty string and 0 when a key is missing, so a
        // request without is_new takes the regular rewarded path below.
        JSONObject params = data.optJSONObject("params");
        String position = params.optString("position");
        int isNewEnabled = params.optInt("is_new");
        String pgtype = params.optString("pgtype");
        // An empty or missing position cannot select an ad slot, so the page gets code -1 at once
        // instead of waiting for an ad callback.
        if (!TextUtils.isEmpty(position)) {
            mVideoSlotId = null;
            showRewardVideo(position, isNewEnabled, handler);
        } else {
            ToastHelper.showLongToast("广告位不支持");
            JSONObject ret = new JSONObject();
            putValueIntoJson(ret, "code", CODE_AD_LOAD_FAILED);
            handler.complete(ret);
        }
    }

    /**
     * Wraps JSONObject.put so that callers need no try block. A JSONException is printed and the
     * key is left unset, so the reply still goes out without that field.
     */
    private static <T> void putValueIntoJson(JSONObject object, String key, T value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the new-user and the regular video receive the same callback, which turns the
     * AdResultInfo status into the reply and completes the handler each time it runs. Example:
     * status 0 gives {code:0, ecpm_info:...}, status 2 gives {code:-2, ecpm_info:...}, status 3
     * gives {code:-3}, and status 5 gives {code:-1}.
     */
    private void showRewardVideo(String adScene, int isNewUserAd, final CompletionHandler finished) {
        Function1<AdResultInfo, Unit> callback = adResultInfo -> {
            JSONObject ret = new JSONObject();
            // Only statuses 0 and 2 carry the ad value params under ecpm_info; status 3 and every
            // other status reply with the code alone.
            if (adResultInfo.getStatus() == 0) {
                putValueIntoJson(ret, "code", CODE_AD_SUCCESS);
                putValueIntoJson(ret, "ecpm_info", adResultInfo.getAdValueParams());
            } else if (adResultInfo.getStatus() == 2) {
                putValueIntoJson(ret, "code", CODE_VIDEO_AD_NOT_VERIFIED);
                putValueIntoJson(ret, "ecpm_info", adResultInfo.getAdValueParams());
            } else if (adResultInfo.getStatus() == 3) {
                ToastHelper.showLongToastRes(R.string.jh);
                putValueIntoJson(ret, "code", CODE_AD_LOAD_FAILED_LOWER_PRICE);
            } else {
                putValueIntoJson(ret, "code", CODE_AD_LOAD_FAILED);
            }
            finished.complete(ret);
            // A Java lambda for Function1 with a Unit result must still return something, so null
            // is returned in place of Unit.
            return null;
        };
        // Only an is_new value of exactly 1 selects the new-user video; 0, a missing key or any
        // other number uses the regular rewarded video.
        if (1 == isNewUserAd) {
            VideoAdFactory.INSTANCE.watchNewUserVideoWithCallback(mActivity, adScene, callback);
        } else {
            VideoAdFactory.INSTANCE.watchRewardVideoWithCallback(mActivity, adScene, callback);
        }

    }

    @JavascriptInterface
    public void interstitialAdAsync(JSONObject data, CompletionHandler finished) {
        JSONObject params = data.optJSONObject("params");
        int type = params.optInt("type");
        String positionId = params.optString("position");
        int width = params.optInt("width");
        int height = params.optInt("height");
        // isNeedShowCallback defaults to 1 when absent, while the other integers read here default
        // to 0.
        int needCallBack = params.optInt("isNeedShowCallback", 1);
        if (TextUtils.isEmpty(positionId)) {
            ToastHelper.showLongToast("广告位不支持");
        }
    }

    @JavascriptInterface
    public void fullScreenDialogAsync(JSONObject data, CompletionHandler finished) {
        JSONObject params = data.optJSONObject("params");
    }

    @JavascriptInterface
    public void bannerAdAsync(JSONObject data, CompletionHandler finished) {
        JSONObject params = data.optJSONObject("params");
        String positionId = params.optString("position");
        if (TextUtils.isEmpty(positionId)) {
            ToastHelper.showLongToast("广告位不支持");
        }

    }

    @JavascriptInterface
    public void handleExposure(JSONObject data) {

    }

    @JavascriptInterface
    public void handleClick(JSONObject data) {
    }

    @JavascriptInterface
    public void retryAdAsync(JSONObject data, CompletionHandler finished) {
        JSONObject params = data.optJSONObject("params");
        String position = params.optString("coin");
        int adType = params.optInt("adType");
        // handleLowPrice defaults to true when the key is missing.
        boolean disableDirectProcessing = params.optBoolean("handleLowPrice", true);
    }



    @JavascriptInterface
    public void dialogAsync(JSONObject data, final CompletionHandler handler) {
        JSONObject params = data.optJSONObject("params");
        String position = params.optString("position");
        int dialogType = params.optInt("dialog_type");
        int newDialogType = params.optInt("new_dialog_type");
        int type = params.optInt("type");
        boolean withoutCoinReward = params.optBoolean("without_extra_coin");
        int coin = params.optInt("gold");
        int supc = params.optInt("supc");
        int step = params.optInt("step");
        int total = params.optInt("total_coin");
        double totalCash = params.optDouble("total");
        String subTitle = params.optString("text");
        int actType = params.optInt("act_type");
        int actAward = params.optInt("num");
        String actDesc = params.optString("desc");
    }

    @JavascriptInterface
    public void adModuleDialogAsync(JSONObject ad, final CompletionHandler finished) {
        JSONObject params = ad.optJSONObject("params");
    }

    @JavascriptInterface
    public void adTypeChangePreloadADAsync(JSONObject ad, final CompletionHandler finished) {
        JSONObject params = ad.optJSONObject("params");
        String type = params.optString("gameType");
        int adType = params.optInt("adType");
    }

    @JavascriptInterface
    public void globalBiddingAsync(JSONObject ad, final CompletionHandler finished) {
        JSONObject params = ad.optJSONObject("params");
        String type = params.optString("gametype");
        String page = params.optString("scope");
        // Each flag is true only when the value's text is exactly "1". optString turns a numeric 1
        // into "1" as well, while true, "01" or a missing key give false.
        boolean lowPriceLimited = "1".equals(params.optString("isHandleLowPrice"));
        boolean needToast = "1".equals(params.optString("showErrorToast"));
    }

    @JavascriptInterface
    public void loadAd(JSONObject data) {
    }

    @JavascriptInterface
    public void handleClickAsync(JSONObject data, CompletionHandler finished) {
    }

    @JavascriptInterface
    public void handleExposureAsync(JSONObject data, CompletionHandler finished) {
    }

    @JavascriptInterface
    public void adStreamAsync(JSONObject data, CompletionHandler finished) {
        JSONObject params = data.optJSONObject("params");
        String type = params.optString("gameType");
    }


}
