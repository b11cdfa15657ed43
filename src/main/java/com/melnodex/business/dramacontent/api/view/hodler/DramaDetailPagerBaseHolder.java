/*
 * Base holder for detail pages: bind records the context and gives the item view MATCH_PARENT
 * FrameLayout params on every bind, so each page fills its parent; subclasses call super.bind
 * before binding their own data.
 */
package com.melnodex.business.dramacontent.api.view.hodler;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.business.dramacontent.common.bean.DramaInfo;

public class DramaDetailPagerBaseHolder extends RecyclerView.ViewHolder {

    protected Context context;

    public DramaDetailPagerBaseHolder(View itemView) {
        super(itemView);
    }

    public void bind(Context context, DramaInfo item, int index) {
        this.context = context;
        itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
