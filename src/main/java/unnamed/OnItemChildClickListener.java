/*
 * Callback for a click on a child view of a list item, given adapter, view and position.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * sub-item click event
 */
public interface OnItemChildClickListener{
    void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter, @NonNull View view, int position);
}
