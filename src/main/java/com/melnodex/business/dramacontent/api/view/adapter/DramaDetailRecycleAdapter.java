/*
 * Feeds a RecyclerView with one full-size episode page per DramaInfo. Every holder is a
 * DramaDetailPagerHolder built by createPagerHolder and filled by bindPagerHolder, which passes
 * the list item at that position. The RecyclerView reference is kept only so getItemViewAt can
 * find the view currently bound to a position.
 */
package com.melnodex.business.dramacontent.api.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.business.dramacontent.api.view.hodler.DramaDetailPagerBaseHolder;
import com.melnodex.business.dramacontent.api.view.hodler.DramaDetailPagerHolder;
import com.melnodex.business.dramacontent.common.bean.DramaInfo;

import java.util.List;

/**
 * recyclerView显示Adapter
 */
public class DramaDetailRecycleAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<DramaInfo> dramaList;
    private RecyclerView recyclerView;

    public DramaDetailRecycleAdapter(Context context, List<DramaInfo> list, RecyclerView recyclerView) {

        this.context = context;
        this.dramaList = list;
        this.recyclerView = recyclerView;

    }


    /**
     * onCreateViewHolder passes the view type here; both arguments are ignored.
     */
    public DramaDetailPagerBaseHolder createPagerHolder(ViewGroup parent, int viewType) {
        return DramaDetailPagerHolder.create(context);
    }

    public void bindPagerHolder(DramaDetailPagerBaseHolder holder, int pos) {
        // pos must index dramaList; getItemCount guards only against a null list.
        holder.bind(context, dramaList.get(pos), pos);
    }

    @Override
    public int getItemViewType(int position) {
        //item样式只有一种
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPagerHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns holders from createPagerHolder.
        bindPagerHolder((DramaDetailPagerBaseHolder) holder, position);
    }

    @Override
    public int getItemCount() {

        if (dramaList != null) {
            return dramaList.size();
        }
        return 0;
    }

    /**
     * Returns null when no RecyclerView was given, or when no holder is currently laid out for
     * that adapter position, such as a page that was scrolled out and recycled.
     */
    public View getItemViewAt(int pos) {

        if (recyclerView != null) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(pos);
            if (viewHolder != null) {
                return viewHolder.itemView;
            }
        }
        return null;

    }

}
