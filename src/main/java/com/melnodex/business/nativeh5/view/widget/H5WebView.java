/*
 * A WebView set up to run the app's H5 pages: it fills its parent, enables JavaScript and storage,
 * skips the HTTP cache, and hands download URLs to an ACTION_VIEW intent. initWebView wires
 * SHBridgeHelper and, only when the context is a ComponentActivity, registers JsApi and AdJsApi
 * with it. The notify and handle methods forward host lifecycle events to the bridge or to JsApi,
 * and destroy tears both down before the WebView itself.
 */
package com.melnodex.business.nativeh5.view.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.ComponentActivity;

import com.melnodex.business.nativeh5.dsbridge.SHBridgeHelper;
import com.melnodex.business.nativeh5.dsbridge.api.AdJsApi;
import com.melnodex.business.nativeh5.dsbridge.api.JsApi;
import com.melnodex.business.nativeh5.dsbridge.constants.DsBridgeConstants;

public class H5WebView extends WebView {
    public interface OnScrollChangedListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }

    /**
     * Any failure starting the viewer, such as no app handling the URL, is printed and the
     * download is dropped.
     */
    protected DownloadListener downloadListener = new DownloadListener() {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Set in initWebView before the download listener can fire; used to start the viewer activity.
     */
    protected Context context;
    private OnScrollChangedListener scrollListener;
    private SHBridgeHelper bridgeHelper = new SHBridgeHelper();
    private JsApi jsApi;
    private AdJsApi adJsApi;

    public H5WebView(Context context) {
        super(context);
        initWebView(context);
    }

    /**
     * Runs from the constructor, so an override in a subclass executes before that subclass's own
     * field initializers.
     */
    protected void initWebView(Context context) {
        this.context = context;

        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        this.setDownloadListener(downloadListener);

        // The Throwable catch keeps setup going if removing these interface names fails.
        try {
            this.removeJavascriptInterface("searchBoxJavaBridge_");
            this.removeJavascriptInterface("accessibility");
            this.removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable e) {
            e.printStackTrace();
        }

        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);

        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        // Every load goes to the network instead of the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Lets pages start media without a user tap on versions that have this setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // The bridge is initialised on this view before any JavaScript objects are added to it.
        bridgeHelper.init(this);

        // With any other context neither API exists, so getPageId returns an empty string and
        // handleActivityResult does nothing.
        if (context instanceof ComponentActivity) {
            ComponentActivity activity = (ComponentActivity) context;
            jsApi = new JsApi(activity);
            bridgeHelper.addJavascriptObject(jsApi, null);

            adJsApi = new AdJsApi(activity, this);
            bridgeHelper.addJavascriptObject(adJsApi, DsBridgeConstants.JSAPI_ALIAS_AD);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Lets a host react to page scrolling without subclassing; a null listener is skipped.
        if (scrollListener != null) {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedCallback(OnScrollChangedListener callBack) {
        this.scrollListener = callBack;
    }

    public void notifyBackForH5() {
        bridgeHelper.onBackForH5();
    }

    @Override
    public void destroy() {
        // The bridge and JsApi are shut down first, while the WebView they are attached to still
        // exists.
        bridgeHelper.destroy();
        if (jsApi != null) {
            jsApi.destroy();
        }
        super.destroy();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if (jsApi != null) {
            jsApi.handleActivityResult(requestCode, resultCode, intent);
        }
    }

    public void notifyResume() {
        bridgeHelper.onResume();
    }

    public void notifyPause() {
        bridgeHelper.onPause();
    }

    public void notifyLoginSuccess() {
        bridgeHelper.onLoginSuccess();
    }

    public String getPageId() {
        return jsApi != null ? jsApi.getPageId() : "";
    }

    @Override
    public void loadUrl(String str) {
        super.loadUrl(str);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
