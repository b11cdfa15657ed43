/*
 * Callback for a load that either succeeds or reports error numbers and a message.
 */
package unnamed;

public interface LoadCallback {
	public void onSuccess();

	public void onError(int errNo, int svrNetError, String msg);
}
