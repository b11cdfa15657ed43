/*
 * Base pager for one drama tab. It loads items page by page and manages a big cover holder inside
 * the list. Items come from DramaContentManager, except on the first load of the "recommend" tab,
 * which is served by DramaRecommendTabDataManager: its cached list is used, or the code waits for
 * it to finish loading. Results go back through the caller's ItemCallback, and pageIndex advances
 * on each success. Subclasses must assign recyclerView before it is shown or refreshed, and they
 * supply the page size.
 */
package com.melnodex.business.theater.view.pager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.business.dramacontent.common.bean.DramaTab;
import com.melnodex.business.dramacontent.common.manager.DramaRecommendTabDataManager;
import com.melnodex.business.dramacontent.common.manager.DramaContentManager;
import com.melnodex.business.main.bean.DramaItem;
import com.melnodex.business.main.view.pager.BasePager;
import com.melnodex.business.theater.view.holder.TheaterBigCoverHolder;
import com.melnodex.common.view.xrecycleview.XRecyclerViewForTheater;

import java.util.ArrayList;
import java.util.List;

import unnamed.DramaCallbacks;

public abstract class TheaterPager extends BasePager {

    protected XRecyclerViewForTheater recyclerView;
    // 数据相关
    protected DramaTab tab;
    /**
     * This is the next page to request. It starts at 1 and advances only after a successful load,
     * so a failed load retries the same page.
     */
    protected int pageIndex = 1;
    protected boolean loadingMore = false;
    /**
     * Cleared once the first recommend load has been served, after which that tab pages through
     * DramaContentManager like any other.
     */
    protected boolean firstLoad = true;
    /** True until the first show has started a refresh. */
    protected boolean needsRefresh = true;
    protected List<DramaItem> dramaItems = new ArrayList<>();

    private LinearLayoutManager layoutManager;
    private TheaterBigCoverHolder bigCoverHolder;

    public TheaterPager(@NonNull Context context, DramaTab tab) {
        super(context);
        this.tab = tab;
    }

    @Override
    public void onShow(boolean fromPause) {
        super.onShow(fromPause);
        refreshBigCover();  // 刷新大封面状态
    }

    @Override
    public void onHide(boolean toPause) {
        super.onHide(toPause);
        // Pauses the holder found during the last refresh, if any.
        if (bigCoverHolder != null) {
            bigCoverHolder.onPaused();
        }
    }

    public void refreshBigCover(){
        // visible is inherited from BasePager, and hidden pagers leave the holder as it is.
        if (!visible) {
            return;
        }

        // The layout manager is looked up once and cached. A non-linear manager stops the refresh
        // without touching the holder.
        if (layoutManager == null) {
            RecyclerView.LayoutManager rm = recyclerView.getLayoutManager();
            if (rm instanceof LinearLayoutManager) {
                layoutManager = (LinearLayoutManager) rm;
            } else {
                return;
            }
        }

        // Returns -1 when no item is completely visible.
        int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();

        // 大封面默认在position=1
        int bigCoverPosition = firstVisible > 0 ? firstVisible : 1;  // 确保至少是1

        // Returns null if that position is not laid out, and the check below then skips it.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForLayoutPosition(bigCoverPosition);

        // When the view at that position is some other holder type, the previously found
        // bigCoverHolder is kept.
        if (viewHolder instanceof TheaterBigCoverHolder) {
            bigCoverHolder = (TheaterBigCoverHolder) viewHolder;
            bigCoverHolder.onAttached();
        }
    }

    public void setRefreshing(boolean refreshing){
        recyclerView.setRefreshing(refreshing);
    }

    protected void loadData(boolean loadMore, DramaCallbacks.ItemCallback callback) {
        // A fresh load (loadMore false) restarts at page 1. loadMore true keeps the current pageIndex.
        if (!loadMore) pageIndex = 1;

        // Only the first load of the recommend tab goes through the shared recommend data manager.
        if ("recommend".equals(tab.getSource()) && firstLoad) {
            if (!DramaRecommendTabDataManager.getInstance().isLoaded()) {
                // Data is not ready yet, so a callback is registered and this call returns.
                // firstLoad is cleared on both success and error.
                DramaRecommendTabDataManager.getInstance().setCallback(new DramaCallbacks.ItemCallback() {
                    @Override
                    public void onItemsLoaded(List<DramaItem> items) {
                        firstLoad = false;
                        onDataLoaded(items, callback);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        firstLoad = false;
                        onLoadFailed(errorCode, errorMsg, callback);
                    }
                });
                return;
            } else {
                firstLoad = false;
                List<DramaItem> cached = DramaRecommendTabDataManager.getInstance().getDramaItems();
                // A cached list that is null or empty falls through to a normal network load of
                // pageIndex.
                if (cached != null && !cached.isEmpty()) {
                    onDataLoaded(cached, callback);
                    return;
                }
            }
        }

        // loadingMore is passed through unchanged, because nothing in this class changes it.
        DramaContentManager.getInstance().loadDramas(
                tab.getLabel(),
                tab.getSource(),
                pageIndex,
                getPageCount(),
                loadingMore,
                new DramaCallbacks.ItemCallback() {
                    @Override
                    public void onItemsLoaded(List<DramaItem> items) {
                        onDataLoaded(items, callback);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        onLoadFailed(errorCode, errorMsg, callback);
                    }
                });
    }

    private void onDataLoaded(List<DramaItem> newItems, DramaCallbacks.ItemCallback callback) {
        // Advances even when the returned list is empty. For example, a fresh load requests page 1
        // and leaves pageIndex at 2, and the next loadMore then requests page 2 and leaves 3.
        pageIndex++;
        if (callback != null)
            callback.onItemsLoaded(newItems);
    }

    private void onLoadFailed(int errorCode, String errorMsg, DramaCallbacks.ItemCallback callback) {
        if (callback != null)
            callback.onError(errorCode, errorMsg);
    }

    /**
     * This is the page size passed to loadDramas. Because it is package-private, implementing
     * subclasses must sit in this package.
     */
    abstract int getPageCount();
}
