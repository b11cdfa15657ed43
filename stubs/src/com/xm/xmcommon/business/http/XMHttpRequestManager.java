// Stand-in for the common SDK's HTTP manager: sends the request with OkHttp, answers on the main thread.
package com.xm.xmcommon.business.http;

import android.os.Handler;
import android.os.Looper;

import com.xm.xmcommon.util.XMThreadManager;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class XMHttpRequestManager {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static OkHttpClient client;

    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder().dispatcher(new Dispatcher(XMThreadManager.getExecutorService()))
                    .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
        }
        return client;
    }

    /** GET puts the params in the query, POST sends them as a form; failures are retried retryCount times. */
    public static void request(XMRequestParams params, XMRequestCallback callback) {
        HttpUrl url = HttpUrl.parse(params.getUrl() == null ? "" : params.getUrl());
        if (url == null) {
            MAIN.post(() -> callback.onFailure("bad url: " + params.getUrl()));
            return;
        }
        Request.Builder rb = new Request.Builder();
        if ("get".equalsIgnoreCase(params.getMethod())) {
            HttpUrl.Builder ub = url.newBuilder();
            for (Map.Entry<String, String> e : params.getParamMap().entrySet()) ub.addQueryParameter(e.getKey(), e.getValue());
            rb.url(ub.build()).get();
        } else {
            FormBody.Builder fb = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.getParamMap().entrySet()) {
                if (e.getKey() != null && e.getValue() != null) fb.add(e.getKey(), e.getValue());
            }
            rb.url(url).post(fb.build());
        }
        send(rb.build(), params.getRetryCount(), callback);
    }

    private static void send(Request request, int retriesLeft, XMRequestCallback callback) {
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) { fail(String.valueOf(e.getMessage())); }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        fail("HTTP " + r.code());
                        return;
                    }
                    String body = r.body() == null ? "" : r.body().string();
                    MAIN.post(() -> callback.onSuccess(body));
                } catch (IOException e) {
                    fail(String.valueOf(e.getMessage()));
                }
            }

            private void fail(String error) {
                if (retriesLeft > 0) send(request, retriesLeft - 1, callback);
                else MAIN.post(() -> callback.onFailure(error));
            }
        });
    }
}
