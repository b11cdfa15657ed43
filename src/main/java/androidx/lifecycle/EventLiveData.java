package androidx.lifecycle;

import androidx.annotation.NonNull;

import com.melnodex.business.livedatabus.EventObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Non-sticky LiveData: every observer is wrapped in an {@link EventObserver}, so it only receives
 * values posted after it registered. Lives in this package to expose LiveData's version.
 */
public class EventLiveData<T> extends MutableLiveData<T> {
    private final Map<Observer<? super T>, EventObserver<T>> wrappers = new HashMap<>();

    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        if (wrappers.containsKey(observer)) return;
        EventObserver<T> wrapper = new EventObserver<>(this, observer);
        wrappers.put(observer, wrapper);
        super.observe(owner, wrapper);
    }

    @Override
    public void observeForever(@NonNull Observer<? super T> observer) {
        if (wrappers.containsKey(observer)) return;
        EventObserver<T> wrapper = new EventObserver<>(this, observer);
        wrappers.put(observer, wrapper);
        super.observeForever(wrapper);
    }

    /** Takes the original observer, or a wrapper when LiveData drops it for a destroyed owner. */
    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        EventObserver<T> wrapper = wrappers.remove(observer);
        if (wrapper == null) wrappers.values().remove(observer);
        super.removeObserver(wrapper != null ? wrapper : observer);
    }

    @Override
    public int getVersion() {
        return super.getVersion();
    }
}
