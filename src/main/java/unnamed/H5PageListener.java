package unnamed;

import android.graphics.Bitmap;
import android.webkit.WebView;

/**
 * Page-load events an H5 screen forwards; returning true from shouldOverrideUrlLoading handles the URL.
 */
public interface H5PageListener {
    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    boolean shouldOverrideUrlLoading(WebView view, String url);
}
