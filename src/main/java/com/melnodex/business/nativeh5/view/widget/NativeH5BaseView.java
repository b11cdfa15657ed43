/*
 * Hosts an H5 page inside an Activity: a title bar, an H5WebView, and a CommonLoadingView that
 * covers the page while it loads. initWithConfig builds everything from a PayRequest in a fixed
 * order, then registers for EventBus updates. WebView progress, errors and AccountEvent updates
 * drive the loading view through onLoadComplete and showFailView. Subclasses customise it through
 * the protected hooks and the getCommon callback factories. Those factory results are read once in
 * initWebView and consulted on each WebView event when non-null. release undoes the registration
 * and destroys the WebView.
 */
package com.melnodex.business.nativeh5.view.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.melnodex.common.view.widget.TitleBar;
import com.melnodex.zhuiju.R;

import java.util.Observable;
import java.util.Observer;

import unnamed.AccountEvent;
import unnamed.ActivityTracker;
import unnamed.EventBus;
import unnamed.NetworkUtils;
import unnamed.PayRequest;
import unnamed.WebChromeClientCallback;
import unnamed.WebViewCallback;
import unnamed.WebViewClientCallback;

public class NativeH5BaseView extends FrameLayout implements Observer {
    protected Activity hostActivity;
    protected H5WebView webView;
    protected CommonLoadingView loadingView;
    /**
     * When true, reaching 100% progress does not hide the loading view; another onLoadComplete
     * call is needed, such as the one for AccountEvent platform 9.
     */
    protected boolean h5LoadFinished;
    protected boolean fullScreen;
    protected String url;
    protected TitleBar titleBar;
    protected FrameLayout webContainer;
    /**
     * Hook run after the WebView and its clients are created, but before they are attached and
     * before the first load.
     */
    protected void onWebViewReady() {
    }

    private String pageTitle;
    private LinearLayout webViewContainer;

    private WebViewClientCallback webViewClientCallback;
    private WebChromeClientCallback webChromeClientCallback;
    private WebViewCallback postMessageCallback;

    private FileChooserChromeClient chromeClient;
    private NativeWebViewClient webViewClient;

    protected void onAfterInit() {
    }

    protected void onLoadStart() {
    }

    /**
     * The context must be an Activity; the cast fails otherwise.
     */
    public NativeH5BaseView(Context context) {
        super(context);
        hostActivity = (Activity) context;
    }

    /**
     * Can be called again to rebuild: an existing WebView is released and the children removed
     * first. parseConfig must run before the title bar and WebView setup, since they read
     * pageTitle and url.
     */
    public void initWithConfig(PayRequest config) {
        if (webView != null) {
            release();
            removeAllViews();
        }
        inflate(hostActivity, R.layout.k5, this);
        parseConfig(config);
        initTitleBar();
        initWebView();
        onAfterInit();
        EventBus.getInstance().addObserver(this);
    }

    private void parseConfig(PayRequest config) {
        // A null config keeps the existing field values, so the page loads whatever url was set
        // before, possibly null.
        if (config == null) return;

        url = config.getUrl();
        pageTitle = config.getTitle();
        fullScreen = config.isFullScreen();
        // The flag comes from the URL text, so a page opts out of auto-hiding the loader by
        // including h5loadfinish=1.
        h5LoadFinished = urlContains("h5loadfinish=1");
    }

    private void initWebView() {
        webViewContainer = findViewById(R.id.a8i);
        loadingView = findViewById(R.id.a80);
        webView = createWebView();

        // The factory results are stored once; the clients read these fields on each event, so
        // null means no extra handling.
        webViewClientCallback = getCommonWebViewClientCallBack();
        webChromeClientCallback = getCommonWebChromeClientCallBack();
        postMessageCallback = getCommonPostMessageCallBack();
        chromeClient = new ProgressChromeClient(hostActivity);
        webViewClient = new CommonWebViewClient(hostActivity, webView, postMessageCallback);

        onWebViewReady();

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webViewContainer.addView(webView);

        loadingView.setOnErrorClickListener(new CommonLoadingView.ErrorClickListener() {
            @Override
            public void onRetryClick() {
                onErrorRetry();
            }

            @Override
            public void onCloseClick() {
            }
        });

        // Subclasses can return false to leave the first load to their own code.
        if (needsInitialLoad()) {
            loadPage();
        }
    }

    protected boolean needsInitialLoad() {
        return true;
    }

    /**
     * Default factories return null; subclasses override them to observe or intercept WebView
     * events.
     */
    protected WebViewCallback getCommonPostMessageCallBack() {
        return null;
    }

    protected WebViewClientCallback getCommonWebViewClientCallBack() {
        return null;
    }

    protected WebChromeClientCallback getCommonWebChromeClientCallBack() {
        return null;
    }

    /**
     * Subclasses can return a customised H5WebView. It is built with the host Activity as context,
     * so its JsApi is registered when that Activity is a ComponentActivity.
     */
    protected H5WebView createWebView() {
        return new H5WebView(hostActivity);
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.p3);
        webContainer = findViewById(R.id.e5);

        if (!TextUtils.isEmpty(pageTitle)) {
            titleBar.setTitleText(pageTitle);
        }

        // Back walks the page history first and only closes the host Activity when there is none.
        titleBar.setLeftBtnOnClickListener(new TitleBar.OnLeftBtnClickListener() {
            @Override
            public void onClick() {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    hostActivity.finish();
                }
            }
        });
    }

    /**
     * Offline, the page is not requested and the retry panel shows instead; its retry button calls
     * onErrorRetry, which comes back here.
     */
    private void loadPage() {
        if (NetworkUtils.isNetworkAvailable(hostActivity)) {
            loadingView.showLoading();
            webView.loadUrl(url);
            onLoadStart();
        } else {
            loadingView.showFailView();
        }
    }

    private class ProgressChromeClient extends FileChooserChromeClient {

        public ProgressChromeClient(Activity activity) {
            super(activity);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Each time progress reports 100 and the flag is false, another delayed hide is
            // queued. The page title is applied only at this point.
            if (newProgress >= 100) {
                if (!h5LoadFinished) {
                    onLoadComplete();
                }
                setH5Title(view.getTitle());
            }
            if (webChromeClientCallback != null) {
                webChromeClientCallback.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (webChromeClientCallback != null) {
                webChromeClientCallback.onConsoleMessage(consoleMessage);
            }
            return super.onConsoleMessage(consoleMessage);
        }
    }

    private void setH5Title(String title) {
        // A title from the config always wins over the page's own title.
        if (!TextUtils.isEmpty(pageTitle)) return;

        // An empty title and the listed fixed titles, including about:blank, all clear the bar
        // instead of being shown.
        if (TextUtils.isEmpty(title)) {
            titleBar.setTitleText("");
        } else if ("找不到网页".equals(title) ||
                "网页无法打开".equals(title) ||
                "about:blank".equals(title)) {
            titleBar.setTitleText("");
        } else {
            titleBar.setTitleText(title);
        }
    }

    private void updateBackButton() {
        // The close button appears only when there is history to go back through and the view is
        // not full screen.
        if (webView.canGoBack() && !fullScreen) {
            titleBar.showCloseBtn(true);
        } else {
            titleBar.showCloseBtn(false);
        }
    }

    private class CommonWebViewClient extends NativeWebViewClient {
        CommonWebViewClient(Activity activity, WebView webView, WebViewCallback webViewCallback) {
            super(activity, webView, webViewCallback);
        }

        /**
         * A true result from the callback consumes the URL; otherwise the base client decides.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (webViewClientCallback != null) {
                boolean handled = webViewClientCallback.shouldOverrideUrlLoading(view, url);
                if (handled) return true;
                return super.shouldOverrideUrlLoading(view, url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Rechecked on both start and finish, since the back history changes as pages load.
            updateBackButton();
            if (webViewClientCallback != null) {
                webViewClientCallback.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            updateBackButton();
            if (webViewClientCallback != null) {
                webViewClientCallback.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any reported error switches to the retry panel before the callback sees it.
            super.onReceivedError(view, errorCode, description, failingUrl);
            showLoadError();
            if (webViewClientCallback != null) {
                webViewClientCallback.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String urlStr) {
            // A non-null response from the callback is served in place of the network result; null
            // falls through to the base client.
            if (webViewClientCallback != null) {
                WebResourceResponse response = webViewClientCallback.shouldInterceptUrl(view, urlStr);
                if (response != null) return response;
                return super.shouldInterceptRequest(view, urlStr);
            }
            return super.shouldInterceptRequest(view, urlStr);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (webViewClientCallback != null) {
                WebResourceResponse response = webViewClientCallback.shouldInterceptRequest(view, request);
                if (response != null) return response;
                return super.shouldInterceptRequest(view, request);
            }
            return super.shouldInterceptRequest(view, request);
        }
    }

    private void showLoadError() {
        loadingView.showFailView();
        webView.loadUrl("");
    }

    /**
     * The WebView is detached from its container before destroy, and any exception during teardown
     * is printed rather than thrown.
     */
    private void destroyWebView() {
        try {
            webViewContainer.removeAllViews();
            webView.stopLoading();
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Only AccountEvent updates are handled. Platforms 2 and 10 notify the page of a login, 8
        // shows the loader only when the host is the top Activity, 9 runs onLoadComplete, and any
        // other value is ignored.
        if (arg instanceof AccountEvent) {
            int platform = ((AccountEvent) arg).getPlatform();
            switch (platform) {
                case 2:
                case 10:
                    webView.notifyLoginSuccess();
                    break;
                case 8:
                    if (ActivityTracker.isTopActivity(hostActivity)) {
                        loadingView.showLoading();
                    }
                    break;
                case 9:
                    onLoadComplete();
                    break;
            }
        }
    }

    /**
     * Subclasses can override retry; by default it repeats the network check and the load.
     */
    protected void onErrorRetry() {
        loadPage();
    }

    /**
     * Hides through hideLoadingDelayed, so the loader stays up for its minimum interval, then
     * notifies the post-message callback if one was provided.
     */
    protected void onLoadComplete() {
        loadingView.hideLoadingDelayed();
        if (postMessageCallback != null) {
            postMessageCallback.onLoadComplete();
        }
    }

    private boolean urlContains(String value) {
        return !TextUtils.isEmpty(url) && url.contains(value);
    }

    /** The host activity forwards its onActivityResult here, for the page's file chooser. */
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        chromeClient.handleActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Observer removal comes first, so no EventBus update reaches a destroyed WebView.
     */
    public void release() {
        EventBus.getInstance().deleteObserver(this);
        destroyWebView();
        loadingView.release();
    }
}
