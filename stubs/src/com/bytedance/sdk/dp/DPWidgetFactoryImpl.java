// Stand-in for the drama-content SDK's factory: answers from the "csj" catalogue in /catalogue.json (covers served by the backend replacement, as {base} there).
package com.bytedance.sdk.dp;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

final class DPWidgetFactoryImpl implements IDPWidgetFactory {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static List<DPDrama> catalogue;

    static synchronized List<DPDrama> catalogue() {
        if (catalogue == null) {
            List<DPDrama> list = new ArrayList<>();
            // Dramas come from a bundled JSON resource read only once, not from the content
            // service the real SDK queries, and any read or parse error leaves the catalogue empty
            // for the rest of the process.
            try (InputStream in = DPWidgetFactoryImpl.class.getResourceAsStream("/catalogue.json")) {
                String base = "https://127.0.0.1:" + Integer.getInteger("backend.port", 8443);
                JSONArray arr = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next().replace("{base}", base)).getJSONArray("csj");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject o = arr.getJSONObject(i);
                    DPDrama d = new DPDrama();
                    d.id = o.getLong("id");
                    d.title = o.optString("title");
                    d.coverImage = o.optString("cover");
                    d.total = o.optInt("total", 1);
                    d.type = o.optString("type");
                    d.desc = o.optString("desc");
                    d.status = o.optInt("status");
                    d.category = o.optString("category");
                    d.index = 1;
                    list.add(d);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            catalogue = list;
        }
        return catalogue;
    }

    static DPDrama find(long id) {
        for (DPDrama d : catalogue()) if (d.id == id) return d;
        return null;
    }

    @Override
    public IDPWidget createDraw(DPWidgetDrawParams params) {
        return new DPWidget(params, null);
    }

    @Override
    public IDPWidget createDramaDetail(DPWidgetDramaDetailParams params) {
        return new DPWidget(null, params);
    }

    @Override
    public void loadDramaCard(final DPWidgetDramaCardParams params, final int dramaId, final Callback callback) {
        final DPDrama d = find(dramaId);
        MAIN.post(() -> {
            if (!DPSdk.isStartSuccess()) callback.onError(-1, "sdk not start");
            else if (d == null) callback.onError(-3, "drama " + dramaId + " not found");
            else callback.onSuccess(new DPElement(params, d.at(1)));
        });
    }

    @Override
    public void requestDrama(List<Long> ids, DramaCallback callback) {
        List<DPDrama> out = new ArrayList<>();
        if (ids != null) for (Long id : ids) {
            DPDrama d = id == null ? null : find(id);
            if (d != null) out.add(d);
        }
        answer(out, 1, Math.max(out.size(), 1), callback);
    }

    @Override
    public void requestDramaByCategory(String category, int page, int count, DramaCallback callback) {
        List<DPDrama> out = new ArrayList<>();
        for (DPDrama d : catalogue()) if (TextUtils.equals(category, d.category)) out.add(d);
        answer(out, page, count, callback);
    }

    @Override
    public void searchDrama(String keyword, boolean isFuzzy, int page, int count, DramaCallback callback) {
        String k = keyword == null ? "" : keyword.trim();
        List<DPDrama> out = new ArrayList<>();
        for (DPDrama d : catalogue()) {
            boolean hit = isFuzzy ? d.title.contains(k) || d.desc.contains(k) || d.type.contains(k) : d.title.equals(k);
            if (!k.isEmpty() && hit) out.add(d);
        }
        answer(out, page, count, callback);
    }

    /** One page (1-based) of the matches, as fresh copies at episode 1, on the main thread. */
    private static void answer(List<DPDrama> all, int page, int count, final DramaCallback callback) {
        if (callback == null) return;
        if (!DPSdk.isStartSuccess() || page < 1 || count < 1) {
            final String msg = DPSdk.isStartSuccess() ? "invalid page " + page + " / count " + count : "sdk not start";
            MAIN.post(() -> callback.onError(-1, msg));
            return;
        }
        int from = Math.min((page - 1) * count, all.size()), to = Math.min(from + count, all.size());
        final List<DPDrama> out = new ArrayList<>();
        for (DPDrama d : all.subList(from, to)) out.add(d.at(1));
        final Map<String, Object> extra = new HashMap<>();
        extra.put("total", all.size());
        extra.put("has_more", to < all.size());
        MAIN.post(() -> callback.onSuccess(out, extra));
    }
}
