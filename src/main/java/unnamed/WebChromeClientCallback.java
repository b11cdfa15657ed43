/*
 * Forwards a WebView's page-load progress and its console messages to one listener.
 */
package unnamed;

import android.webkit.ConsoleMessage;
import android.webkit.WebView;

public interface WebChromeClientCallback {
    void onProgressChanged(WebView view, int progress);

    void onConsoleMessage(ConsoleMessage message);
}
