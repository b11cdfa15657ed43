/*
 * Loads pages of drama items for a list screen from two backends: "wxs" categories go to DramaApi
 * alone, while "recommend" and every other type first wait for the DPSdk to start. "recommend"
 * fetches home sections and filters out csj dramas that have no stream-list resource. Other
 * categories fetch from the SDK and refresh stats. Label and SDK results are then wrapped one
 * drama per item. Every outcome in this class reaches the caller through deliverSuccess or
 * deliverError, so both go through MainThreadExecutor.
 */
package com.melnodex.business.dramacontent.common.manager;

import com.bytedance.sdk.dp.DPDrama;
import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.IDPWidgetFactory;
import com.melnodex.business.dramacontent.common.bean.DramaInfo;
import com.melnodex.business.main.bean.DramaItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.DramaApi;
import unnamed.DramaCallbacks;
import unnamed.DramaConverter;
import unnamed.DramaHelper;
import unnamed.MainThreadExecutor;
import unnamed.SdkInitializer;

public class DramaContentManager {
    private static DramaContentManager instance;

    private DramaContentManager() {
    }

    /**
     * Created lazily on first call, with the null check repeated inside the class lock so that two
     * racing callers do not build two instances.
     */
    public static DramaContentManager getInstance() {
        if (instance == null) {
            synchronized (DramaContentManager.class) {
                if (instance == null) {
                    instance = new DramaContentManager();
                }
            }
        }
        return instance;
    }

    public void loadDramas(final String id, final String type, final int page, final int pageSize, final boolean refresh, final DramaCallbacks.ItemCallback callback) {
        
        // "wxs" data comes from DramaApi rather than DPSdk, so it need not wait for the SDK to
        // start.
        if ("wxs".equals(type)) {
            dispatchDramas(id, type, page, pageSize, refresh, callback);
            return;
        }

        if (SdkInitializer.isSdkStarted()) {
            dispatchDramas(id, type, page, pageSize, refresh, callback);
        } else {
            // When the SDK has not started yet, the request is deferred until the start listener
            // fires. A failed start reaches the caller as code -1 with the SDK's message.
            SdkInitializer.addStartListener(new DPSdk.StartListener() {
                @Override
                public void onStartComplete(boolean isSuccess, String errMsg) {
                    if (isSuccess) {
                        dispatchDramas(id, type, page, pageSize, refresh, callback);
                    } else {
                        deliverError(-1, errMsg, callback);
                    }
                }
            });
        }
    }

    private void dispatchDramas(String id, String type, int page, int pageSize, boolean refresh, final DramaCallbacks.ItemCallback callback) {
        // Any type other than "recommend" falls through to loadCategoryDramas, including "wxs"
        // passed on from loadDramas.
        if ("recommend".equals(type)) {
            DramaApi.INSTANCE.fetchHomeSections(page, pageSize, new DramaCallbacks.ItemCallback() {
                @Override
                public void onItemsLoaded(List<DramaItem> items) {
                    filterDramaItems(items, callback);
                }

                @Override
                public void onError(int code, String msg) {
                    deliverError(code, msg, callback);
                }
            });
        } else {
            loadCategoryDramas(id, type, page, pageSize, refresh, callback);
        }
    }

    private void loadCategoryDramas(final String id, final String type, final int page, final int pageSize, final boolean refresh, final DramaCallbacks.ItemCallback callback) {
        if ("wxs".equals(type)) {
            // Only the page is sent here; pageSize and refresh are not used on this path.
            DramaApi.INSTANCE.fetchLabelDramas(id, page, new DramaCallbacks.DramaCallback() {
                @Override
                public void onSuccess(List<DramaInfo> dramaList) {
                    List<DramaItem> items = new ArrayList<>();
                    // Each drama becomes its own DramaItem, built with 3 and a one-element list,
                    // so 5 dramas give 5 items.
                    for (DramaInfo dramaInfo : dramaList) {
                        List<DramaInfo> singleList = new ArrayList<>();
                        singleList.add(dramaInfo);
                        items.add(new DramaItem(3, singleList));
                    }
                    deliverSuccess(items, callback);
                }

                @Override
                public void onError(int code, String msg) {
                    deliverError(code, msg, callback);
                }
            });
        } else {
            DPSdk.factory().requestDramaByCategory(id, page, pageSize, new IDPWidgetFactory.DramaCallback() {
                @Override
                public void onError(int code, String msg) {
                    deliverError(code, msg, callback);
                }

                @Override
                public void onSuccess(List<? extends DPDrama> list, Map<String, Object> extraInfo) {
                    handleSdkDramas(list, callback);
                }
            });
        }
    }

    private void handleSdkDramas(List<? extends DPDrama> dramaList, final DramaCallbacks.ItemCallback callback) {
        List<DramaInfo> dramas = DramaConverter.convertList(dramaList);
        // Only a null conversion result counts as "list empty". A non-null empty list still goes
        // to refreshDramaStats.
        if (dramas != null) {
            DramaApi.refreshDramaStats(dramas, new DramaCallbacks.DramaCallback() {
                @Override
                public void onSuccess(List<DramaInfo> dramaList) {
                    List<DramaItem> items = new ArrayList<>();
                    for (DramaInfo dramaInfo : dramaList) {
                        List<DramaInfo> singleList = new ArrayList<>();
                        singleList.add(dramaInfo);
                        items.add(new DramaItem(3, singleList));
                    }
                    deliverSuccess(items, callback);
                }

                @Override
                public void onError(int code, String msg) {
                    deliverError(code, msg, callback);
                }
            });
        } else {
            deliverError(-1, "list empty", callback);
        }
    }

    private void filterDramaItems(final List<DramaItem> items, final DramaCallbacks.ItemCallback callback) {
        if (items == null || items.isEmpty()) {
            deliverError(-1, "list empty", callback);
            return;
        }
        
        // All dramas from every section are flattened into one list, so the csj resource lookup
        // runs in a single call.
        List<DramaInfo> dramas = new ArrayList<>();
        for (DramaItem item : items) {
            List<DramaInfo> dList = item.getDramaList();
            if (dList != null && dList.size() > 0) {
                dramas.addAll(dList);
            }
        }

        // Items whose drama lists are all null or empty end here with "list empty" and never reach
        // the lookup.
        if (!dramas.isEmpty()) {
            DramaHelper.fillCsjDramasWithCallback(dramas, new DramaCallbacks.ActionCallback() {
                @Override
                public void onSuccess() {
                    // Drop csj dramas not usable in the stream list, then drop items left empty
                    List<DramaItem> deleteItems = new ArrayList<>();
                    for (DramaItem item : items) {
                        List<DramaInfo> dList = item.getDramaList();
                        // Matches are collected first and removed after the loop; removing from
                        // dList while the for-each walks it would throw
                        // ConcurrentModificationException.
                        List<DramaInfo> deleteList = new ArrayList<>();
                        if (dList != null && !dList.isEmpty()) {
                            for (DramaInfo dramaInfo : dList) {
                                // For example, an item holding [csj drama with SDK_DRAMA_RES_NULL,
                                // another drama] keeps only the other drama. An item holding just
                                // the csj drama is left empty and is dropped below.
                                if ("csj".equals(dramaInfo.getSourceFrom()) && dramaInfo.getThirdSdkResStatusUseInStreamList() == DramaInfo.SDK_DRAMA_RES_NULL) {
                                    deleteList.add(dramaInfo);
                                }
                            }
                            if (!deleteList.isEmpty()) {
                                dList.removeAll(deleteList);
                            }
                        }
                        if (dList == null || dList.isEmpty()) {
                            deleteItems.add(item);
                        }
                    }
                    if (!deleteItems.isEmpty()) {
                        // This changes the caller's list in place, the same list fetchHomeSections
                        // passed in, rather than a copy.
                        items.removeAll(deleteItems);
                    }
                    deliverSuccess(items, callback);
                }

                @Override
                public void onFailure() {
                    // If the lookup fails, the items are delivered unfiltered instead of as an
                    // error.
                    deliverSuccess(items, callback);
                }
            });
        } else {
            deliverError(-1, "list empty", callback);
        }
    }

    private void deliverSuccess(final List<DramaItem> items, final DramaCallbacks.ItemCallback callback) {
        // The callback is queued on MainThreadExecutor instead of being called on whichever thread
        // the API or SDK answered on. A null callback is skipped there.
        MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onItemsLoaded(items);
                }
            }
        });
    }

    private void deliverError(final int code, final String msg, final DramaCallbacks.ItemCallback callback) {
        MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }
        });
    }
}
