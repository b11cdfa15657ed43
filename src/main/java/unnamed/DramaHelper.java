/*
 * Connects the app's DramaInfo entries to the drama SDK reached through DPSdk.factory(). The two
 * fill methods collect the distinct ids of entries whose source is "csj" and ask the SDK for them.
 * They then copy cover, description, title, status, total and type back onto the matching entries
 * of the caller's list; they differ only in how outcomes reach the listener. searchDrama builds
 * fresh entries from an SDK search instead. Each method checks SdkInitializer.isSdkStarted()
 * before any SDK call and returns early when it is false, so no request is made before the SDK
 * start has succeeded.
 */
package unnamed;

import com.bytedance.sdk.dp.DPDrama;
import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.melnodex.business.dramacontent.common.bean.DramaInfo;
import com.melnodex.business.dramacontent.common.manager.DramaConfigManager;
import unnamed.DramaCallbacks.DramaCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and keeps no state between calls.
 */
public class DramaHelper {
    /**
     * Fills the csj entries of the list in place. Empty input or no csj ids gives onFailure. An
     * unstarted SDK, an empty SDK result, an SDK error and a finished fill all give onSuccess.
     */
    public static void fillCsjDramasWithCallback(final List<DramaInfo> dramaInfoList, final DramaCallbacks.ActionCallback listener) {
        // Empty input is checked before the SDK state, so an empty list gives onFailure even when
        // the SDK has not started.
        if (dramaInfoList == null || dramaInfoList.isEmpty()) {
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }
        // Every entry is left as it was before the caller is told to go on.
        if (!SdkInitializer.isSdkStarted()) {
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }
        // Collects distinct ids in first-seen order; two entries with id "7" yield one requested
        // id 7, and entries from other sources are never requested.
        List<Long> dramaIdList = new ArrayList<>();
        for (DramaInfo info : dramaInfoList) {
            if ("csj".equals(info.getSourceFrom())) {
                long id = StringUtils.parseLong(info.getId());
                if (!dramaIdList.contains(id)) {
                    dramaIdList.add(id);
                }
            }
        }
        if (dramaIdList.isEmpty()) {
            if (listener != null) {
                listener.onFailure();
            }
            return;
        }
        DPSdk.factory().requestDrama(dramaIdList, new IDPWidgetFactory.DramaCallback() {
            @Override
            public void onSuccess(List<? extends DPDrama> list, Map<String, Object> map) {
                if (list == null || list.size() <= 0) {
                    if (listener != null) {
                        listener.onSuccess();
                    }
                    return;
                }
                // Keys are the decimal string of each returned id, so an entry matches only when
                // its raw id is written the same way: "7" finds the drama with id 7, but "07" does
                // not, though both parse to 7.
                Map<String, DPDrama> dramaMap = new HashMap<>();
                for (DPDrama dpDrama : list) {
                    dramaMap.put(String.valueOf(dpDrama.id), dpDrama);
                }
                // Walks every entry, not just csj ones, so any entry whose id matches a returned
                // drama is relabelled "csj" and overwritten.
                for (DramaInfo info : dramaInfoList) {
                    DPDrama dpDrama = dramaMap.get(info.getId());
                    if (dpDrama != null) {
                        info.setSourceFrom("csj");
                        info.setCoverImage(dpDrama.coverImage);
                        info.setDesc(dpDrama.desc);
                        info.setTitle(dpDrama.title);
                        info.setStatus(dpDrama.status);
                        info.setTotal(dpDrama.total);
                        info.setType(dpDrama.type);
                        // Sets the stream-list flag to 1 only on entries matched here; searchDrama
                        // never sets it on the entries it builds.
                        info.setThirdSdkResStatusUseInStreamList(1);
                    } else if ("csj".equals(info.getSourceFrom())) {
                        Analytics.reportEvent("210000", info.getId());
                        DramaConfigManager.getInstance().reportDramaClick(info);
                    }
                }
                // The listener is called only after every entry has been processed.
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(int code, String msg) {
                // The SDK's code and msg are discarded here.
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        });
    }

    /**
     * Follows the same flow as fillCsjDramasWithCallback, but each early exit calls onError with
     * code -1 and a message: "list empty" for empty input or no csj ids, "sdk not start success",
     * and "query empty" for an empty SDK answer. SDK errors pass their own code and message
     * through, and success hands back the same list object, now filled in place.
     */
    public static void fillCsjDramasWithListener(final List<DramaInfo> dramaInfoList, final DramaCallback listener) {
        if (dramaInfoList == null || dramaInfoList.isEmpty()) {
            if (listener != null) {
                listener.onError(-1, "list empty");
            }
            return;
        }
        if (!SdkInitializer.isSdkStarted()) {
            if (listener != null) {
                listener.onError(-1, "sdk not start success");
            }
            return;
        }
        List<Long> dramaIdList = new ArrayList<>();
        for (DramaInfo info : dramaInfoList) {
            if ("csj".equals(info.getSourceFrom())) {
                long id = StringUtils.parseLong(info.getId());
                if (!dramaIdList.contains(id)) {
                    dramaIdList.add(id);
                }
            }
        }
        if (dramaIdList.isEmpty()) {
            if (listener != null) {
                listener.onError(-1, "list empty");
            }
            return;
        }
        DPSdk.factory().requestDrama(dramaIdList, new IDPWidgetFactory.DramaCallback() {
            @Override
            public void onSuccess(List<? extends DPDrama> list, Map<String, Object> map) {
                if (list == null || list.size() <= 0) {
                    if (listener != null)
                        listener.onError(-1, "query empty");
                    return;
                }
                Map<String, DPDrama> dramaMap = new HashMap<>();
                for (DPDrama dpDrama : list) {
                    dramaMap.put(String.valueOf(dpDrama.id), dpDrama);
                }
                for (DramaInfo info : dramaInfoList) {
                    DPDrama dpDrama = dramaMap.get(info.getId());
                    if (dpDrama != null) {
                        info.setSourceFrom("csj");
                        info.setCoverImage(dpDrama.coverImage);
                        info.setDesc(dpDrama.desc);
                        info.setTitle(dpDrama.title);
                        info.setStatus(dpDrama.status);
                        info.setTotal(dpDrama.total);
                        info.setType(dpDrama.type);
                        info.setThirdSdkResStatusUseInStreamList(1);
                    } else if ("csj".equals(info.getSourceFrom())) {
                        Analytics.reportEvent("210000", info.getId());
                        DramaConfigManager.getInstance().reportDramaClick(info);
                    }
                }
                if (listener != null) {
                    listener.onSuccess(dramaInfoList);
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onError(code, msg);
                }
            }
        });
    }

    /**
     * Searches the SDK and builds new csj entries. Keyword, isFuzzy, page and limit go to the SDK
     * unchanged, and an empty result is reported as onError "query empty".
     */
    public static void searchDrama(String keyword, boolean isFuzzy, int page, int limit, final DramaCallback listener) {
        if (!SdkInitializer.isSdkStarted()) {
            if (listener != null) {
                listener.onError(-1, "sdk not start success");
            }
            return;
        }
        DPSdk.factory().searchDrama(keyword, isFuzzy, page, limit, new IDPWidgetFactory.DramaCallback() {
            @Override
            public void onSuccess(List<? extends DPDrama> resultList, Map<String, Object> map) {
                if (resultList == null || resultList.size() <= 0) {
                    if (listener != null)
                        listener.onError(-1, "query empty");
                    return;
                }
                // Builds new entries in the SDK's result order, with the id set to the decimal
                // string of the numeric id, the same form the fill methods match against.
                List<DramaInfo> dramaInfoList = new ArrayList<>();
                for (DPDrama sdkDrama : resultList) {
                    DramaInfo dramaInfo = new DramaInfo();
                    dramaInfo.setSourceFrom("csj");
                    dramaInfo.setId(String.valueOf(sdkDrama.id));
                    dramaInfo.setCoverImage(sdkDrama.coverImage);
                    dramaInfo.setDesc(sdkDrama.desc);
                    dramaInfo.setTitle(sdkDrama.title);
                    dramaInfo.setStatus(sdkDrama.status);
                    dramaInfo.setTotal(sdkDrama.total);
                    dramaInfo.setType(sdkDrama.type);
                    dramaInfoList.add(dramaInfo);
                }
                if (listener != null)
                    listener.onSuccess(dramaInfoList);
            }

            @Override
            public void onError(int code, String msg) {
                if (listener != null)
                    listener.onError(code, msg);
            }
        });
    }
}
