package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * item drag and drop event
 */
public interface OnItemDragListener {
    /**
     * item drag start
     *
     * @param viewHolder RecyclerView.ViewHolder
     * @param pos        position
     */
    void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos);

    /**
     * item drag moving
     *
     * @param from originalviewHolder
     * @param fromPos original position
     * @param target terminal ViewHolder
     * @param toPos terminal position
     */
    void onItemDragMoving(RecyclerView.ViewHolder from, int fromPos, RecyclerView.ViewHolder target, int toPos);

    /**
     * item drag end
     *
     * @param viewHolder RecyclerView.ViewHolder
     * @param pos position
     */
    void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos);
}
