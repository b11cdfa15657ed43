/*
 * Carries out the synchronous and asynchronous calls that H5 pages make over the JavaScript
 * bridge, on behalf of one host activity. Sync methods build and return a JSONObject straight
 * away; Async methods answer, when they answer at all, through the CompletionHandler passed in.
 * Most calls read their arguments from a params object inside the request and rely on the opt
 * getters' defaults when keys are missing. The payment and drama lookups run in callbacks or on a
 * background thread and post their completion to the main thread through MainThreadExecutor. State
 * kept across calls is the page id stored by userPagePathAsync and read by getPageId, and a lazily
 * created NativePayBridge for empty-style URLs; handleActivityResult and destroy forward to that
 * bridge when it exists.
 */
package com.melnodex.business.nativeh5.dsbridge.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.alipay.sdk.app.PayTask;
import com.melnodex.business.app.account.bean.LoginInfo;
import com.melnodex.business.dramacontent.common.bean.DramaInfo;
import com.melnodex.business.login.bean.LoginResponseInfo;
import com.melnodex.business.login.manager.WxAuthManager;
import com.melnodex.business.login.manager.VipMemberManager;
import com.melnodex.business.nativeh5.dsbridge.CompletionHandler;
import com.melnodex.business.nativeh5.view.widget.NativePayBridge;
import com.melnodex.zhuiju.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountEvent;
import unnamed.AccountManager;
import unnamed.ActivityUtils;
import unnamed.Analytics;
import unnamed.ApkInstaller;
import unnamed.AppGlobals;
import unnamed.BackgroundExecutor;
import unnamed.ConfigPollingTask;
import unnamed.DownloadManager;
import unnamed.DownloadRequest;
import unnamed.DramaApi;
import unnamed.DramaCallbacks;
import unnamed.DramaHelper;
import unnamed.EventBus;
import unnamed.FeatureGate;
import unnamed.InstallStatusQuery;
import unnamed.LoginCallback;
import unnamed.LoginInfoSaver;
import unnamed.MainThreadExecutor;
import unnamed.ModulePrefs;
import unnamed.NativeRequestDispatcher;
import unnamed.NotificationUtils;
import unnamed.PageNavigator;
import unnamed.ParamProvider;
import unnamed.PictureSaver;
import unnamed.ScreenUtils;
import unnamed.SmallProgramLauncher;
import unnamed.ToastHelper;
import unnamed.JsonUtils;
import unnamed.WxManager;

/**
 * 这里实现了H5中所在同步或者异步接口的具体业务
 */
public class JsApi {
    /**
     * Host activity. It is the context for navigation, clipboard, downloads, account access and
     * payment, and goBackAsync finishes it.
     */
    private Activity mActivity;
    /**
     * Page id last sent by userPagePathAsync. It is null until that call arrives, and each later
     * call overwrites it.
     */
    private String mStrPageId;
    /**
     * Created on the first empty-style URL in openNewWebViewAsync and reused afterwards. It stays
     * null if no such URL is opened, which handleActivityResult and destroy check for.
     */
    private NativePayBridge mPayWidget;

    public JsApi(Activity activity) {
        this.mActivity = activity;
    }

    @JavascriptInterface
    public void toastAsync(JSONObject data, final CompletionHandler finished) {
        // A toast needs both a params object and a non-empty msg; otherwise nothing is shown.
        JSONObject params = data.optJSONObject("params");
        if (params != null) {
            String msg = params.optString("msg");
            if (!TextUtils.isEmpty(msg)) {
                ToastHelper.showLongToast(msg);
            }
        }
    }

    /**
     * All puts share one try block, so an exception from any getter stops the fill there and the
     * page receives only the keys added before it.
     */
    @JavascriptInterface
    public JSONObject getInfoSync(JSONObject data) {
        JSONObject ret = new JSONObject();
        try {
            AccountManager accountManager = AccountManager.getInstance(mActivity);
            ret.put("nick", accountManager.getNickname());
            ret.put("image", accountManager.getFigureUrl());
            // Flags go to the page as the strings "1" and "0", not as JSON booleans.
            ret.put("istourists", accountManager.isVisitorLogin() ? "1" : "0");
            ret.put("ver", ParamProvider.getAppVer());
            ret.put("isLogin", ParamProvider.isLoggedIn() ? "1" : "0");
            ret.put("qid", ParamProvider.getCleanAppQid());
            ret.put("position", ParamProvider.getProvince());
            ret.put("city", ParamProvider.getCity());
            ret.put("country", ParamProvider.getDistrict());
            ret.put("inviteCode", accountManager.getInviteCode());
            ret.put("pushStatus", NotificationUtils.isNotificationEnabled(mActivity) ? "1" : "0");
            //是否绑定微信
            ret.put("isAccountBindWx", accountManager.getBindFlag());
            //项目id
            ret.put("appsubid", ParamProvider.getAppSubId());
            ret.put("isFirstOpen", FeatureGate.isFirstOpen() ? "1" : "0");//首次打开
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @JavascriptInterface
    public JSONObject getBarHeightSync(JSONObject data) {
        JSONObject ret = new JSONObject();
        try {
            int statusBarHeight = ScreenUtils.getStatusBarHeight(AppGlobals.getContext());
            ret.put("height", statusBarHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @JavascriptInterface
    public JSONObject appDownloadStatusSync(JSONObject data) {
        JSONObject ret = new JSONObject();
        try {
            JSONObject params = data.optJSONObject("params");
            JSONArray packageArray = params.optJSONArray("package_list_and");
            // A missing or empty package_list_and leaves the reply as {} with no data key.
            if (packageArray != null && packageArray.length() > 0) {
                List<String> packageNameList = new ArrayList<>();
                for (int i = 0; i < packageArray.length(); i++) {
                    // optString turns entries that are not strings into their text form, and a
                    // JSON null into "null".
                    packageNameList.add(packageArray.optString(i));
                }
                JSONArray jsonArray = DownloadManager.getInstance().getAppDownloadStatus(packageNameList);
                ret.put("data", jsonArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @JavascriptInterface
    public JSONObject getCacheSync(JSONObject data) {
        JSONObject ret = new JSONObject();
        try {
            JSONObject params = data.optJSONObject("params");
            String key = params.optString("key");
            boolean bindAccount = "1".equals(params.optString("bindAccid"));
            // With bindAccid "1" and a logged-in user, the account id is appended to the key,
            // giving each account its own value. For example, key "task" with account id 42 reads
            // "task42". When logged out, or without the flag, the plain key is used, so
            // setCacheSync and getCacheSync must agree on bindAccid for a value to be found.
            String cacheKey = bindAccount && ParamProvider.isLoggedIn() ? key + ParamProvider.getAccountId() : key;
            // A key that was never written yields "" rather than null.
            String val = ModulePrefs.getPrefs().getString(cacheKey, "");
            ret.put("result", val);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @JavascriptInterface
    public JSONObject getNetworkStatusSync(JSONObject data) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", ParamProvider.getNetwork());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @JavascriptInterface
    public void goToViewLoginSync(JSONObject data) {
        // JavascriptInterface calls arrive on a WebView background thread, so the login dialog is
        // shown through the main-thread executor.
        MainThreadExecutor.execute(() -> PageNavigator.showDefaultDialog(mActivity));
    }

    @JavascriptInterface
    public void setCacheSync(JSONObject data) {
        try {
            JSONObject params = data.optJSONObject("params");
            String key = params.optString("key");
            String value = params.optString("value");
            boolean bindAccount = "1".equals(params.optString("bindAccid"));
            // Uses the same key rule as getCacheSync; a missing value is stored as "".
            String cacheKey = bindAccount && ParamProvider.isLoggedIn() ? key + ParamProvider.getAccountId() : key;
            ModulePrefs.getPrefs().putString(cacheKey, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void inviteStatusUpdateSync(JSONObject data) {
        AccountManager.getInstance(mActivity).setHaveInvited(true);
    }

    @JavascriptInterface
    public void h5LoadFinishSync(JSONObject data) {
        // Posts the bare integer 9 as the event object; startLoadingSync below posts 8 on the same
        // bus.
        EventBus.getInstance().post(9);
    }

    @JavascriptInterface
    public void startLoadingSync(JSONObject data) {
        EventBus.getInstance().post(8);
    }

    @JavascriptInterface
    public void goBackAsync(JSONObject data, final CompletionHandler finished) {
        // Finishing the host activity closes the page that made the call.
        mActivity.finish();
    }

    @JavascriptInterface
    public void openNewWebViewAsync(JSONObject data, final CompletionHandler finished) {
        // barColor and back are copied as title_bar_bg and title_bar_back, and back is false when
        // missing.
        JSONObject params = data.optJSONObject("params");
        if (params != null) {
            Bundle bundle = new Bundle();
            String strUrl = params.optString("url");
            bundle.putString("url", strUrl);
            bundle.putString("title_bar_bg", params.optString("barColor"));
            bundle.putBoolean("title_bar_back", params.optBoolean("back"));
            // A plain substring test, so isEmptyStyle=1 anywhere in the URL selects the
            // NativePayBridge instead of opening a new H5 page.
            if (strUrl.contains("isEmptyStyle=1")) {//显示空白样式的页面
                // The bridge is created and initialized only once, then reused for later
                // empty-style URLs.
                if (mPayWidget == null) {
                    mPayWidget = new NativePayBridge();
                    mPayWidget.initBridge();
                }
                mPayWidget.openPayUrl(strUrl);
            } else {
                PageNavigator.openH5WithBundle(mActivity, bundle);
            }
        }
    }

    @JavascriptInterface
    public void shareAsync(JSONObject data, final CompletionHandler finished) {
    }

    @JavascriptInterface
    public void nativeRequestAsync(JSONObject jsonObject, final CompletionHandler finished) {
        // The whole request object, not only params, is passed on together with the handler.
        NativeRequestDispatcher.dispatch(jsonObject, finished);
    }

    @JavascriptInterface
    public void uploadActivityLogAsync(JSONObject data, final CompletionHandler finished) {
        JSONObject params = data.optJSONObject("params");
        if (params != null) {
            String actEntryId = params.optString("actentryid");
            String actId = params.optString("actid");
            String materialid = params.optString("materialid");
            String type = params.optString("type");
            String actType = params.optString("acttype");
            // The argument order differs from the order the values are read: acttype goes second,
            // actid fifth, and an empty string last.
            Analytics.INSTANCE.uploadActivityLog(actEntryId, actType, materialid, type, actId, "");
        }
    }

    @JavascriptInterface
    public void copyAsync(JSONObject data, final CompletionHandler finished) {
        JSONObject params = data.optJSONObject("params");
        if (params != null) {
            String value = params.optString("text");
            ActivityUtils.copyToClipboard(mActivity, value);
            String msg = params.optString("msg");
            if (!TextUtils.isEmpty(msg)) {
                ToastHelper.showLongToast(msg);
            }
        }
    }

    @JavascriptInterface
    public void wxAuthorizeAsync(JSONObject data, final CompletionHandler finished) {
        // The login result arrives through this callback. Success replies with name, icon, openId
        // and unionID; an error replies with the code and errorMsg.
        WxAuthManager.getInstance().login(new LoginCallback() {

            @Override
            public void onSuccess(LoginInfo info) {
                JSONObject retJsObj = new JSONObject();
                try {
                    retJsObj.put("name", info.getNickname());
                    retJsObj.put("icon", info.getFigureurl());
                    retJsObj.put("openId", info.getOpenId());
                    retJsObj.put("unionID", info.getUnionid());
                    finished.complete(retJsObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int accType, int errorCode, String errorMsg) {
                JSONObject retJsObj = new JSONObject();
                try {
                    retJsObj.put("code", errorCode);
                    retJsObj.put("errorMsg", errorMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The error branch completes after its try block, so the page gets a reply even if
                // a put fails.
                finished.complete(retJsObj);
            }
        });

    }

    @JavascriptInterface
    public void setUserInfoAsync(JSONObject data, final CompletionHandler finished) {
        try {
            // getJSONObject throws when params is missing or not an object, and control then goes
            // to the catch below.
            JSONObject params = data.getJSONObject("params");
            if (params != null) {
                String userInfoJson = params.optString("info");
                if (!TextUtils.isEmpty(userInfoJson)) {
                    // info is a JSON string parsed into LoginResponseInfo. Only a parsed response
                    // with code "0" saves the account and completes the handler.
                    LoginResponseInfo loginResponseInfo = JsonUtils.fromJson(userInfoJson, LoginResponseInfo.class);
                    if (loginResponseInfo != null && "0".equals(loginResponseInfo.getCode())) {
                        AccountEvent accountEvent = new AccountEvent();
                        // Type 1 sets platform 11, type 2 sets platform 10, and any other type
                        // leaves the platform unset; the raw type is also passed to the saver.
                        int type = params.optInt("type");
                        if (type == 1) {
                            accountEvent.setPlatform(11);
                        } else if (type == 2) {
                            accountEvent.setPlatform(10);
                        }
                        new LoginInfoSaver().saveAccountInfo(mActivity, loginResponseInfo, type, accountEvent);
                        finished.complete();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openLiteAppAsync(JSONObject data, final CompletionHandler finished) {
        JSONObject params = data.optJSONObject("params");
        if (params != null) {
            String url = params.optString("path");
            String originalId = params.optString("originalId");
            relationSmallProgram(finished, url, originalId);
        }
    }

    @JavascriptInterface
    public void toOpenAppAsync(JSONObject data, final CompletionHandler finished) {
        JSONObject params = data.optJSONObject("params");
        if (params != null) {
            String url = params.optString("url");
            String pkgStr = params.optString("pkgName");
            String needAwakeLog = params.optString("needAwakeLog");
            boolean launched = false;
            // A non-empty url takes precedence and pkgName is ignored. With both empty, the
            // package launch is tried with "".
            if (!TextUtils.isEmpty(url)) {
                launched = PageNavigator.openWebUrl(mActivity, url);
            } else {
                launched = PageNavigator.launchPackage(mActivity, pkgStr);
            }
            // Success completes with no data; failure calls fail with a message string.
            if (launched) {
                finished.complete();
            } else {
                finished.fail("唤醒失败");
            }
        }
    }

    @JavascriptInterface
    public void userPagePathAsync(JSONObject data, final CompletionHandler finished) {
        JSONObject params = data.optJSONObject("params");
        if (params != null) {
            mStrPageId = params.optString("id");
        }
    }

    @JavascriptInterface
    public void changeToAppPageAsync(JSONObject data, final CompletionHandler finished) {
        try {
            // Only type 1 opens the main page; any other type, including a missing one (0), does
            // nothing.
            JSONObject params = data.getJSONObject("params");
            if (params != null) {
                int pagetype = params.optInt("type");
                if (pagetype == 1) {
                    PageNavigator.openMain(mActivity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getPollingDataAsync(JSONObject data, final CompletionHandler finished) {
        // Replies with whatever ConfigPollingTask.lastResponse holds at the moment of the call.
        finished.complete(ConfigPollingTask.lastResponse);
    }

    @JavascriptInterface
    public void userLogOffAsync(JSONObject data, final CompletionHandler finished) {
        // Logs out first, then switches to the mine tab, and only then shows the toast.
        PageNavigator.logout(mActivity);
        PageNavigator.openMineTab(mActivity);
        ToastHelper.showLongToastRes(R.string.an);
    }

    @JavascriptInterface
    public void downloadAppAsync(JSONObject data, final CompletionHandler finished) {
        try {
            JSONObject params = data.optJSONObject("params");
            String url = params.optString("url");
            String pkg = params.optString("pkg");
            DownloadRequest requestInfo = new DownloadRequest();
            requestInfo.setUrl(url);
            requestInfo.setPackageName(pkg);
            DownloadManager.getInstance().download(mActivity, requestInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void toGetAppInstallStatusAsync(JSONObject data, final CompletionHandler finished) {
        try {
            JSONObject params = data.optJSONObject("params");
            // params is passed as is, and optJSONObject makes it null when the request has none.
            JSONObject result = new InstallStatusQuery().query(params);
            finished.complete(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void installAppV2Async(JSONObject data, final CompletionHandler finished) {
        try {
            JSONObject params = data.optJSONObject("params");
            if (params != null) {
                String apkPath = params.optString("apkPath");
                String packageName = params.optString("package_name");
                DownloadManager.getInstance().install(mActivity, apkPath, packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void savePictureAsync(JSONObject data, CompletionHandler finished) {
        // The whole request and the handler are handed to PictureSaver.
        new PictureSaver(mActivity, data, finished).save();
    }

    @JavascriptInterface
    public void goPushViewAsync(JSONObject data, CompletionHandler finished) {
        NotificationUtils.openNotificationSettings(mActivity);
    }

    /**
     * Completes with the bare number 1 when the launcher reports success and 0 otherwise, rather
     * than with a JSON object.
     */
    private void relationSmallProgram(CompletionHandler finished, final String utmstr, final String ghid) {
        finished.complete(SmallProgramLauncher.launch(mActivity, utmstr, ghid) ? 1 : 0);
    }

    @JavascriptInterface
    public void updateUserVipInfoRequestAsync(JSONObject data, CompletionHandler finished) {
        VipMemberManager.getInstance().refreshVipMember(true);
    }

    @JavascriptInterface
    public void checkAppIsIntallAsync(JSONObject data, CompletionHandler finished) {
        try {
            // Stays false unless one of the two known names matches, so any other app_name, or a
            // missing params object, replies with status "0".
            boolean isInstall = false;
            JSONObject params = data.optJSONObject("params");
            if (params != null) {
                String appStr = params.optString("app_name");
                // The "wechat" check goes through WxManager, while "alipay" is checked by its
                // package name.
                if (TextUtils.equals(appStr, "wechat")) {
                    isInstall = WxManager.getInstance(mActivity).isWxAppInstalled();
                } else if (TextUtils.equals(appStr, "alipay")) {
                    isInstall = ApkInstaller.isPackageInstalled(mActivity, "com.eg.android.AlipayGphone");
                }
            }
            JSONObject retJsObj = new JSONObject();
            retJsObj.put("status", isInstall ? "1" : "0");
            finished.complete(retJsObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void aliPayAsync(JSONObject data, CompletionHandler finished) {
        try {
            JSONObject params = data.optJSONObject("params");
            if (params != null) {
                final String payContent = params.optString("content");
                // payV2 from the Alipay SDK blocks until the payment flow ends, so it runs on a
                // background thread and the reply is posted back to the main thread.
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final JSONObject retJsonObj = new JSONObject();
                        try {
                            PayTask alipay = new PayTask(mActivity);
                            Map<String, String> result = alipay.payV2(payContent, true);
                            boolean paySuc = false;
                            // status is "1" only when resultStatus is "9000"; any other status or
                            // a null result gives "0". An exception before the put sends {} with
                            // no status key.
                            if (result != null && "9000".equals(result.get("resultStatus"))) {
                                paySuc = true;
                            }
                            retJsonObj.put("status", paySuc ? "1" : "0");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        MainThreadExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    finished.complete(retJsonObj);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void queryDramaInfoAsync(JSONObject data, final CompletionHandler finished) {
        try {
            JSONObject params = data.optJSONObject("params");
            if (params != null) {
                String strId = params.optString("id");
                String strSource = params.optString("source");
                DramaInfo dramaInfo = new DramaInfo();
                dramaInfo.setId(strId);
                dramaInfo.setSourceFrom(strSource);
                // Source "csj" fills the drama through DramaHelper using a one-item list; any
                // other source fetches details through DramaApi.
                if ("csj".equals(strSource)) {
                    List<DramaInfo> list = new ArrayList<>();
                    list.add(dramaInfo);
                    DramaHelper.fillCsjDramasWithListener(list, new DramaCallbacks.DramaCallback() {
                        @Override
                        public void onSuccess(List<DramaInfo> dramas) {
                            // On success, both paths reply from the dramaInfo created above, not
                            // from the list handed to the callback.
                            returnDramaInfo(finished, dramaInfo);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            returnDramaInfo(finished, null);
                        }
                    });
                } else {
                    DramaApi.INSTANCE.fetchDramaDetail(dramaInfo, new DramaCallbacks.ResultCallback() {
                        @Override
                        public void onSuccess() {
                            returnDramaInfo(finished, dramaInfo);
                        }

                        @Override
                        public void onError(String msg) {
                            returnDramaInfo(finished, null);
                        }
                    });
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always completes on the main thread, whichever thread the callback used. A null drama gives
     * {status:"0"}; otherwise the reply is status "1" with name, des and imgUrl taken from the
     * title, description and cover image.
     */
    private void returnDramaInfo(CompletionHandler finished, DramaInfo dramaInfo) {
        MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject retJsonObj = new JSONObject();
                    if (dramaInfo != null) {
                        retJsonObj.put("status", "1");//0失败，1成功
                        retJsonObj.put("name", dramaInfo.getTitle());
                        retJsonObj.put("des", dramaInfo.getDesc());
                        retJsonObj.put("imgUrl", dramaInfo.getCoverImage());
                    } else {
                        retJsonObj.put("status", "0");
                    }
                    finished.complete(retJsonObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the id from the last userPagePathAsync call, or null if none has arrived.
     */
    public String getPageId() {
        return mStrPageId;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results are forwarded only once the pay bridge exists; before that they are ignored
        // here.
        if (mPayWidget != null) {
            mPayWidget.handleActivityResult(requestCode, resultCode, intent);
        }
    }

    public void destroy() {
        // Releases the pay bridge only if one was created.
        if (mPayWidget != null) {
            mPayWidget.release();
        }
    }

}
