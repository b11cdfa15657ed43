package unnamed;

import android.net.Uri;
import android.text.TextUtils;

/**
 * A pay page to load in the hidden H5 view; title and full screen come from the URL's flags, as
 * for the other H5 pages.
 */
public class PayRequest {
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String title = Uri.parse(url).getQueryParameter("title");
        return title == null ? "" : title;
    }

    public boolean isFullScreen() {
        return url != null && url.contains("isfullscreen=1");
    }
}
