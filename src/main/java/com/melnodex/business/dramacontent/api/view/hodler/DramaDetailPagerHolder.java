/*
 * Holds a DramaEpisodeView as its whole item view: create builds a fresh one for each holder, and
 * bind applies the base full-size layout before handing the DramaInfo to that view. Passing any
 * other view type to the constructor fails on the cast.
 */
package com.melnodex.business.dramacontent.api.view.hodler;

import android.content.Context;
import android.view.View;

import com.melnodex.business.dramacontent.api.view.DramaEpisodeView;
import com.melnodex.business.dramacontent.common.bean.DramaInfo;

public class DramaDetailPagerHolder extends DramaDetailPagerBaseHolder {

    private DramaEpisodeView detailView;

    public DramaDetailPagerHolder(View itemView) {
        super(itemView);
        detailView = (DramaEpisodeView) itemView;
    }

    public static DramaDetailPagerHolder create(Context context) {
        return new DramaDetailPagerHolder(new DramaEpisodeView(context));
    }

    @Override
    public void bind(Context context, DramaInfo item, int index) {
        super.bind(context, item, index);
        detailView.bindDramaInfo(item);
    }
}
