package unnamed;

/**
 * Told when an H5 page has finished loading.
 */
public interface WebViewCallback {
    void onLoadComplete();
}
