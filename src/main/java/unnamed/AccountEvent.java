/*
 * Mutable holder for a platform number and an untyped payload; AccountManager posts it on the
 * event bus after saves.
 */
package unnamed;

public class AccountEvent {
    private int platform;
    private Object data;

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
