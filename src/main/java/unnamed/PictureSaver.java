/*
 * Handles an H5 bridge call that saves a picture. The constructor reads params.url from the call
 * data, save loads and stores the image on a background executor, and the result goes back to the
 * page on the main thread. Loading decodes an inline base64 data URL or downloads any other URL
 * through HttpClient's shared OkHttp client. The bitmap is then written as a timestamp-named JPEG
 * into Pictures/<package name>, with a gallery scan.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.melnodex.business.nativeh5.dsbridge.CompletionHandler;

import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Saves the picture an H5 page names (params {url}: http(s) or a "data:image/...;base64," URL)
 * to the gallery, then completes the call, or fails it with the reason.
 */
public class PictureSaver {
    private final Activity activity;
    private final String url;
    private final CompletionHandler finished;

    public PictureSaver(Activity activity, JSONObject data, CompletionHandler finished) {
        JSONObject params = data == null ? null : data.optJSONObject("params");
        this.activity = activity;
        this.url = params == null ? "" : params.optString("url");
        this.finished = finished;
    }

    public void save() {
        BackgroundExecutor.execute(() -> {
            String error = null;
            try {
                Bitmap bitmap = load();
                if (bitmap == null) {
                    error = "image not readable";
                } else if (!ImageSaveUtils.saveImage(activity, activity.getPackageName(), "img_" + System.currentTimeMillis() + ".jpg", bitmap, true)) {
                    error = "save failed";
                }
            } catch (Exception e) {
                // String.valueOf turns a null message into the text "null", because a null reason
                // would be read as success.
                error = String.valueOf(e.getMessage());
            }
            final String reason = error;
            MainThreadExecutor.execute(() -> {
                if (reason == null) {
                    finished.complete();
                } else {
                    finished.fail(reason);
                }
            });
        });
    }

    private Bitmap load() throws Exception {
        if (url.startsWith("data:")) {
            // Everything after the first comma is decoded; with no comma, indexOf gives -1 and the
            // whole URL is decoded.
            byte[] bytes = Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        // Try-with-resources closes the response after decoding; a non-success status or a missing
        // body gives null, which save reports as "image not readable".
        try (Response response = HttpClient.httpClient.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() && response.body() != null
                    ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
        }
    }
}
