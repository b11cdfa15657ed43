package unnamed;

import android.content.Context;

/**
 * Supplies the titles and the indicator of a {@link CommonNavigator}.
 */
public abstract class CommonNavigatorAdapter {
    public abstract int getCount();

    /** Must return a View. */
    public abstract IPagerTitleView getTitleView(Context context, int index);

    /** Must return a View, or null for none. */
    public abstract IPagerIndicator getIndicator(Context context);
}
