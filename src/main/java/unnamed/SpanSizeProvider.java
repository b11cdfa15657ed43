package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Lets each item choose how many grid spans it fills, by its view type or position.
 */
public interface SpanSizeProvider {
    /**
     * Span size of an item when a {@link GridLayoutManager} is used.
     * @param gridLayoutManager {@link GridLayoutManager}
     * @param viewType view type of the item
     * @param position position of the item
     */
    int getSpanSize(@NonNull GridLayoutManager gridLayoutManager, int viewType, int position);
}
