/*
 * Lets the WebView load only http and https links, and hands every other scheme to the system as a
 * VIEW intent. It cancels any page that raises an SSL certificate error.
 */
package com.melnodex.business.nativeh5.view.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.WebViewCallback;

public class NativeWebViewClient extends WebViewClient {

    private String currentUrl = "";
    private Activity activity;
    private WebView webView;

    public NativeWebViewClient(Activity activity, WebView webView, WebViewCallback callback) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 处理外部应用链接等
        if (url.startsWith("http:") || url.startsWith("https:")) {
            return super.shouldOverrideUrlLoading(view, url);
        } else {
            // 非http(s)协议交给系统打开
            try {
                // Schemes such as tel: or custom app links go to whichever app handles them. If no
                // app can open the link, the exception is swallowed.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            } catch (Exception e) {
            }
            // Returning true stops the WebView from trying to load the non-web link itself.
            return true;
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // SSL证书错误时取消加载
        handler.cancel();
    }
}
