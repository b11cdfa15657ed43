/*
 * Callback for a click on a whole list item, given its adapter, view and position.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;

public interface OnItemClickListener {
    /**
     * item click event
     */
    void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position);
}
