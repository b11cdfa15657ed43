/*
 * Lets one listener observe and steer the loading of a WebView page. It covers whether a URL
 * navigation is taken over, when a page starts and finishes, load errors, and interception of
 * responses either by URL alone or by the full request.
 */
package unnamed;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * WebViewClient events of the native H5 view; a non-null response answers the request.
 */
public interface WebViewClientCallback {
    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    WebResourceResponse shouldInterceptUrl(WebView view, String url);

    WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);
}
