/*
 * Supplies banner pages by inflating one layout resource per page, or reusing a page view passed
 * back in whose holder sits in the view's tag. The item count is the size of the given list. Page
 * content is left to the listener, which receives each page view with its position whenever
 * getView produces it.
 */
package com.melnodex.business.common.view.widget.cycleViewPager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class RecycleBannerAdapter extends InfinitePagerAdapter {

    private Context context;
    private int layoutResId;
    private List items;
    private InitRecycleViewpager.OnItemClickListener listener;

    public RecycleBannerAdapter(Context context, int layoutResId, List items, InitRecycleViewpager.OnItemClickListener listener) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getRealCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BannerViewHolder holder;
        if (convertView != null) {
            //用现成的View
            holder = (BannerViewHolder) convertView.getTag();
        } else {
            //创建View
            convertView = LayoutInflater.from(context).inflate(layoutResId, null);

            //创建ViewHolder，缓存Item的View
            holder = new BannerViewHolder();
            holder.itemView = convertView;
            convertView.setTag(holder);
        }

        //绑定数据
        if (listener != null) {
            listener.onItemClick(holder.itemView, position);
        }

        return convertView;
    }

    class BannerViewHolder {

        View itemView;

    }


}
