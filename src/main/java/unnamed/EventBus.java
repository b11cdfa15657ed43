package unnamed;

import java.util.Observable;

/**
 * The app's one event bus: observers get every post on the main thread. Int posts arrive as an
 * AccountEvent whose platform is the int.
 */
public class EventBus extends Observable {
    private static final EventBus INSTANCE = new EventBus();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void post(final Object event) {
        MainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                setChanged();
                notifyObservers(event);
            }
        });
    }

    public void post(int platform) {
        AccountEvent event = new AccountEvent();
        event.setPlatform(platform);
        post(event);
    }
}
