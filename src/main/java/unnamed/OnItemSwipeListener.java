package unnamed;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

/**
 * item sliding event
 */
public interface OnItemSwipeListener {
    /**
     * item start sliding
     *
     * @param viewHolder RecyclerView.ViewHolder
     * @param pos position
     */
    void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos);

    /**
     * item stop sliding
     *
     * @param viewHolder RecyclerView.ViewHolder
     * @param pos position
     */
    void onItemSwipeClear(RecyclerView.ViewHolder viewHolder, int pos);

    /**
     * item sliding
     *
     * @param canvas canvas
     * @param viewHolder RecyclerView.ViewHolder
     * @param dX X axis offset
     * @param dY Y axis offset
     * @param isCurrentlyActive is currently active
     */
    void onChildDraw(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive);

    /**
     * item sliding completed
     *
     * @param viewHolder RecyclerView.ViewHolder
     * @param pos position
     */
    void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos);
}
