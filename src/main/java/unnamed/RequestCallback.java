package unnamed;

/**
 * Result of an HttpClient call, delivered on the main thread: the decoded body or the error text.
 */
public interface RequestCallback {
    void onSuccess(String content);

    void onFailure(String error);
}
