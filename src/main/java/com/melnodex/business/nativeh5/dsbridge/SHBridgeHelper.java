/*
 * Connects a WebView's JavaScript to Java objects grouped by namespace, and pushes event results
 * back into the page. init stores the WebView, registers the built-in "SHBridge" namespace,
 * exposes InnerJavascriptInterface under DsBridgeConstants.BRIDGE_NAME, appends a user agent
 * marker and subscribes to the EventBus. JavaScript calls postMessage with JSON naming
 * "namespace.method"; the method is found by reflection and either run at once or, when it takes a
 * CompletionHandler, posted to the main thread and answered through evaluateJavascript. Event
 * names registered by the page in mMapRegisterMethod are looked up by the lifecycle hooks, bus
 * events and download callbacks. init must run before anything that touches mWebView, and destroy
 * removes the observer and download listener.
 */
package com.melnodex.business.nativeh5.dsbridge;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Keep;

import com.melnodex.business.nativeh5.dsbridge.constants.DsBridgeConstants;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountEvent;
import unnamed.DownloadListener;
import unnamed.DownloadManager;
import unnamed.DownloadRequest;
import unnamed.EventBus;
import unnamed.ParamProvider;

/**
 * 支持:
 * 0.自定义命名空间
 * 1.同步回调
 * 2.异步回调
 * 3.注册回调
 */
public class SHBridgeHelper implements Observer {
    private WebView mWebView;

    /**
     * The single object the page sees; every JavaScript call enters through its postMessage.
     */
    private InnerJavascriptInterface mInnerJsInterface = new InnerJavascriptInterface();

    // 每个命名空间有多个方法(内部使用js调用java)
    private Map<String, Object> mJSNamespaceInterfaces = new HashMap<>(); // 内部命名空间

    // js注册的回调,按事件名保存
    private Map<String, CallInfo> mMapRegisterMethod = Collections.synchronizedMap(new HashMap<String, CallInfo>());

    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public SHBridgeHelper() {

    }

    public void init(WebView webView) {
        mWebView = webView;
        // dsbridge-构建内部的核心jsbridge对象
        addInternalJavascriptObject();
        mWebView.addJavascriptInterface(mInnerJsInterface, DsBridgeConstants.BRIDGE_NAME);
        WebSettings settings = webView.getSettings();
        String userAgent = settings.getUserAgentString();
        // The marker is appended to whatever user agent the WebView already has, so page scripts
        // can read it from the user agent string.
        userAgent += " _SHBridge_android";
        settings.setUserAgentString(userAgent);

        EventBus.getInstance().addObserver(this);
    }

    /**
     * A null namespace is stored as "", which is the namespace parseSchema yields for a method
     * name without a dot. A null object is ignored, and a second object under the same namespace
     * replaces the first.
     */
    public void addJavascriptObject(Object object, String namespace) {
        if (namespace == null) {
            namespace = "";
        }
        if (object != null) {
            mJSNamespaceInterfaces.put(namespace, object);
        }
    }

    /**
     * Splits at the last dot: "a.b.c" gives ["a.b", "c"], and "c" gives ["", "c"].
     */
    private String[] parseSchema(String schema) {
        String className = "", method = schema;
        int index = schema.lastIndexOf('.');
        if (index != -1) {
            className = schema.substring(0, index);
            method = schema.substring(index + 1);
        }
        return new String[]{className, method};
    }

    /**
     * May be called from any thread; the script always runs on the main thread.
     */
    public void evaluateJavascript(final String js) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                _evaluateJavascript(js);
            }
        });
    }

    // 在主线程执行
    private void runOnMainThread(Runnable runnable) {
        // On the main looper the script runs inline, keeping its order relative to the caller;
        // from any other thread it is queued.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    private void _evaluateJavascript(String js) {
        // API 19 and up use evaluateJavascript and discard the result; older versions load the
        // string as a URL, which works because every script built here starts with "javascript:".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(js, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        } else {
            mWebView.loadUrl(js);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Platform 4 with Boolean data fires appDidAppear for true and appDisAppear for false;
        // platform 1 fires networkChange with {"status": ParamProvider.getNetwork()}. An event
        // name the page never registered yields null, and registerCallback then returns without
        // sending anything.
        if (arg != null && arg instanceof AccountEvent) {
            AccountEvent event = (AccountEvent) arg;
            int platform = event.getPlatform();
            switch (platform) {
                case 4:// 切换到前后台
                    if (event.getData() instanceof Boolean) {
                        registerCallback(((Boolean) event.getData()).booleanValue() ?
                                mMapRegisterMethod.get("appDidAppear") : mMapRegisterMethod.get("appDisAppear"), null);
                    }
                    break;
                case 1:// 网络状态变化
                    CallInfo networkInfo = mMapRegisterMethod.get("networkChange");
                    JSONObject networkObj = new JSONObject();
                    try {
                        networkObj.put("status", ParamProvider.getNetwork());
                        registerCallback(networkInfo, networkObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    }

    private class InnerJavascriptInterface {
        // js 调用
        @JavascriptInterface
        @Keep
        public String postMessage(String data) {
            // Starts as the "method undefined" reply, so every early return, bad JSON or lookup
            // failure answers with CODE_METHOD_UNDEFINED.
            JSONObject ret = getDefault();
            try {
                JSONObject args = new JSONObject(data);
                String methodName = args.optString("method");
                String[] nameStr = parseSchema(methodName.trim());
                final String wholeName = nameStr[1];

                Object jsb = mJSNamespaceInterfaces.get(nameStr[0]);
                if (jsb == null) return ret.toString();
                Method method = null;
                Class cls = jsb.getClass();
                boolean asyn = false;// 是否带回调
                try {
                    // The two-argument form is tried first, so an object that declares both
                    // overloads is always called asynchronously.
                    method = cls.getMethod(wholeName, new Class[]{JSONObject.class, CompletionHandler.class});
                    asyn = true;
                } catch (Exception ex) {
                    try {
                        method = cls.getMethod(wholeName, new Class[]{JSONObject.class});
                    } catch (Exception ex1) {
                    }
                }
                if (method == null) {
                    return ret.toString();
                }

                // From API 17 on, only methods carrying @JavascriptInterface are callable; others
                // get the undefined reply.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && method.getAnnotation(JavascriptInterface.class) == null) {
                    return ret.toString();
                }
                method.setAccessible(true);

                try {
                    if (!asyn) {
                        Object r = method.invoke(jsb, args);
                        ret.put("code", DsBridgeConstants.CODE_SUCCESS);
                        ret.put("message", "success");
                        // A void method returns null, and JSONObject.put with a null value removes
                        // the key, so such a reply carries only code and message.
                        ret.put("data", r);
                        return ret.toString();
                    }

                    // getString throws when "callback" is missing; the catch below then returns
                    // the reply still set to "method undefined".
                    final String callback = args.getString("callback");
                    final Method targetMethod = method;
                    // The method runs later on the main thread, so the success code set below only
                    // means the call was queued; the real result reaches the page through the
                    // CompletionHandler.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                targetMethod.invoke(jsb, args, new CompletionHandler() {
                                    @Override
                                    public void complete(Object retValue) {
                                        evaluateComplete(retValue, callback);
                                    }

                                    @Override
                                    public void complete() {
                                        evaluateComplete(null, callback);
                                    }

                                    @Override
                                    public void completeIdiom(final Object returnValue) {
                                        evaluateIdiom(returnValue, callback);
                                    }

                                    @Override
                                    public void fail(final String msg) {
                                        // Failures go to the "failCallback" name from the original
                                        // arguments, while completions use "callback".
                                        evaluateFail(args.optString("failCallback"), msg);
                                    }

                                    @Override
                                    public void setProgressData(Object value) {
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    ret.put("code", DsBridgeConstants.CODE_SUCCESS);
                    ret.put("message", "success");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return ret.toString();
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return ret.toString();
        }
    }

    /**
     * Shared starting value for postMessage replies; any path that does not overwrite it tells the
     * page the method is undefined.
     */
    private JSONObject getDefault() {
        JSONObject r = new JSONObject();
        try {
            r.put("code", DsBridgeConstants.CODE_METHOD_UNDEFINED);
            r.put("message", "method undefined");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Each lifecycle hook fires the page's handler for a fixed event name with no data, and does
     * nothing if the page has not registered that name.
     */
    public void onResume() {
        registerCallback(mMapRegisterMethod.get("viewDidAppear"), null);
    }

    public void onPause() {
        registerCallback(mMapRegisterMethod.get("viewDisAppear"), null);
    }

    public void onBackForH5() {
        registerCallback(mMapRegisterMethod.get("onBackFinish"), null);
    }

    public void onLoginSuccess() {
        registerCallback(mMapRegisterMethod.get("onLoginSuccess"), null);
    }

    /**
     * Only detaches this helper from the bus and the download manager; the WebView is left
     * untouched.
     */
    public void destroy() {
        EventBus.getInstance().deleteObserver(this);
        unRegisterAppDownloadListener();
    }

    /**
     * 提供给外部使用
     */
    public void registerCallback(String key, JSONObject data) {
        CallInfo callInfo = mMapRegisterMethod.get(key);
        registerCallback(callInfo, data);
    }

    /**
     * Sends {"code", "message", "data", "callback", "failCallback"} to SHBridge.handle in the
     * page. With data null, JSONObject.put removes the key, so lifecycle events arrive without a
     * "data" field.
     */
    private void registerCallback(CallInfo callInfo, JSONObject data) {
        if (callInfo == null) return;
        try {
            JSONObject params = new JSONObject();
            params.put("code", DsBridgeConstants.CODE_SUCCESS);
            params.put("message", "success");
            params.put("data", data);
            params.put("callback", callInfo.getCallback());
            params.put("failCallback", callInfo.getFailCallback());
            String javascript = String.format("javascript:SHBridge.handle(%s)", params.toString());
            evaluateJavascript(javascript);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An empty callback name sends nothing. A null value drops "data" from the reply in the same
     * way as in registerCallback.
     */
    private void evaluateComplete(Object value, String callback) {
        JSONObject status = new JSONObject();
        try {
            if (!TextUtils.isEmpty(callback)) {
                status.put("callback", callback);
                status.put("code", DsBridgeConstants.CODE_SUCCESS);
                status.put("message", "success");
                status.put("data", value);
                String javascript = String.format("javascript:SHBridge.handle(%s)", status.toString());
                evaluateJavascript(javascript);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void evaluateIdiom(final Object value, String callback) {
        try {
            if (!TextUtils.isEmpty(callback)) {
                // The value's string form is pasted in as the call argument: for example a
                // JSONObject {"a":1} with callback cb produces javascript:cb({"a":1}).
                String javascript = "javascript:" + callback + "(" + value + ")";
                evaluateJavascript(javascript);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reports failures through SHBridge.handleErr with CODE_FAIL, and only when the page supplied
     * a failCallback name.
     */
    private void evaluateFail(String failCallback, String msg) {
        JSONObject status = new JSONObject();
        try {
            if (!TextUtils.isEmpty(failCallback)) {
                status.put("code", DsBridgeConstants.CODE_FAIL);
                status.put("failCallback", failCallback);
                status.put("message", msg);
                String javascript = String.format("javascript:SHBridge.handleErr(%s)", status.toString());
                evaluateJavascript(javascript);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Created on the first "downloadingApp" registration; non-null means it has been added to
     * DownloadManager.
     */
    private MyAppDownloadListener appDownloadListener;

    private void registerAppDownloadListener() {
        if (appDownloadListener == null) {
            appDownloadListener = new MyAppDownloadListener();
            DownloadManager.getInstance().addListener(appDownloadListener);
        }
    }

    private void unRegisterAppDownloadListener() {
        if (appDownloadListener != null) {
            DownloadManager.getInstance().removeListener(appDownloadListener);
        }
    }

    /**
     * Every download state change sends the same JSON shape, {pkgName, status, progress,
     * errorMsg}, to the page's "downloadingApp" callback.
     */
    private class MyAppDownloadListener implements DownloadListener {

        @Override
        public void onStart(DownloadRequest task) {
            notifyJs(task);
        }

        @Override
        public void onProgress(DownloadRequest task) {
            notifyJs(task);
        }

        @Override
        public void onFailure(DownloadRequest task) {
            notifyJs(task);
        }

        @Override
        public void onSuccess(DownloadRequest task) {
            notifyJs(task);
        }

        @Override
        public void onInstallFinish(DownloadRequest task) {
            notifyJs(task);
        }

        private void notifyJs(DownloadRequest task) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pkgName", task.getPackageName());
                jsonObject.put("status", task.getStatus());
                jsonObject.put("progress", task.getProgress());
                jsonObject.put("errorMsg", task.getErrorMsg());

                // The callback is looked up on every notification, so a later registration under
                // the same name takes effect at once.
                CallInfo callInfo = mMapRegisterMethod.get("downloadingApp");
                registerCallback(callInfo, jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers the bridge's own methods under the "SHBridge" namespace, so the page reaches them
     * through postMessage as "SHBridge.hasNativeMethod" and "SHBridge.registerMethodAsync". Both
     * take a single JSONObject, so they run synchronously.
     */
    @Keep
    private void addInternalJavascriptObject() {
        addJavascriptObject(new Object() {
            @SuppressWarnings("unused")
            @JavascriptInterface
            @Keep
            public JSONObject hasNativeMethod(JSONObject args) {
                // Repeats postMessage's lookup without invoking anything: for example, target
                // "ui.toast" answers {"have": true} only if namespace "ui" has a toast method of
                // either signature that, on API 17 and up, carries @JavascriptInterface.
                String methodName = args.optString("target").trim();
                String[] nameStr = parseSchema(methodName);
                Object jsb = mJSNamespaceInterfaces.get(nameStr[0]);
                boolean exist = false;
                if (jsb != null) {
                    Method method = null;
                    Class cls = jsb.getClass();
                    try {
                        method = cls.getMethod(nameStr[1], new Class[]{JSONObject.class, CompletionHandler.class});
                    } catch (Exception ex) {
                        try {
                            method = cls.getMethod(nameStr[1], new Class[]{JSONObject.class});
                        } catch (Exception ex2) {
                        }
                    }
                    exist = method != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || method.getAnnotation(JavascriptInterface.class) != null);
                }
                JSONObject ret = new JSONObject();
                try {
                    ret.put("have", exist);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return ret;
            }

            @SuppressWarnings("unused")
            @JavascriptInterface
            @Keep
            public void registerMethodAsync(JSONObject arg) {
                // Expects {"params": {"msg": eventName}, "callback", "failCallback"}; a blank name
                // is ignored, and registering a name again replaces its earlier callbacks.
                JSONObject params = arg.optJSONObject("params");
                String msg = params.optString("msg").trim();
                if (!TextUtils.isEmpty(msg)) {
                    CallInfo info = new CallInfo();
                    info.setCallback(arg.optString("callback"));
                    info.setFailCallback(arg.optString("failCallback"));
                    mMapRegisterMethod.put(msg, info);
                    if ("downloadingApp".equals(msg)) {// 注册下载监听
                        registerAppDownloadListener();
                    }
                }
            }
        }, "SHBridge");


    }
}
