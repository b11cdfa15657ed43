package unnamed;

/**
 * The name most callers give the HttpClient callback; the same two methods as RequestCallback.
 */
public interface HttpCallback extends RequestCallback {
}
