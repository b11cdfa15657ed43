package unnamed;

import android.webkit.JsResult;
import android.webkit.WebView;

/**
 * Chrome-client events an H5 screen forwards; returning true consumes the JS dialog.
 */
public interface H5ChromeListener {
    void onProgressChanged(WebView view, int progress);

    boolean onJsAlert(WebView view, String url, String message, JsResult result);

    boolean onJsConfirm(WebView view, String url, String message, JsResult result);
}
