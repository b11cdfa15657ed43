/*
 * Fetches a URL with an asynchronous GET, streams the body into a sibling ".tmp" file, then
 * renames that file over the destination. The callback gets onStart, then progress percentages,
 * then onComplete, or onFailed when the request, the response or a file step fails. An unparseable
 * URL reports onFailed without onStart, on the caller's thread.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a URL into a file on HttpClient's OkHttp client. The file appears only once complete.
 */
public class DownloadHelper {

    public static void download(String url, final File dest, final DownloadCallback callback) {
        Request request;
        try {
            // OkHttp rejects a malformed URL here, before anything is enqueued.
            request = new Request.Builder().url(url).get().build();
        } catch (Exception e) {
            callback.onFailed();
            return;
        }
        callback.onStart();
        HttpClient.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                File tmp = new File(dest.getPath() + ".tmp");
                // The try-with-resources closes both the response and its body on every exit,
                // including the early failure return.
                try (Response r = response; ResponseBody body = r.body()) {
                    if (!r.isSuccessful() || body == null) {
                        callback.onFailed();
                        return;
                    }
                    File dir = dest.getParentFile();
                    if (dir != null && !dir.exists() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    // contentLength is -1 when the server sends no length; then no intermediate
                    // progress is sent, only the final 100.
                    long total = body.contentLength();
                    long done = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                // Example: 4096 bytes done of 8192 gives 50.
                                callback.onProgress((int) (done * 100 / total));
                            }
                        }
                    }
                    // The old file is removed first because renameTo onto an existing file fails
                    // on some platforms.
                    if (dest.exists()) {
                        dest.delete();
                    }
                    if (!tmp.renameTo(dest)) {
                        throw new IOException("cannot move to " + dest);
                    }
                    callback.onProgress(100);
                    callback.onComplete();
                } catch (IOException e) {
                    // The partial temp file is removed so that a later attempt starts from
                    // nothing.
                    tmp.delete();
                    callback.onFailed();
                }
            }
        });
    }
}
