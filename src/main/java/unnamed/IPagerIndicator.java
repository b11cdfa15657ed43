package unnamed;

import android.view.View;

import java.util.List;

/**
 * The indicator of a {@link CommonNavigator} (a View laid over the titles).
 */
public interface IPagerIndicator {
    /** The pager stands at page position plus offset (0..1 towards the next). */
    void onPageScrolled(List<View> titles, int position, float offset);
}
