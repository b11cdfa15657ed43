package unnamed;

/**
 * A title in the {@link CommonNavigator} strip (a View).
 */
public interface IPagerTitleView {
    /** 1 when its page is fully selected, 0 when the pager is a page or more away. */
    void onSelectedFraction(float fraction);
}
