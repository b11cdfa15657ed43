package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.melnodex.business.app.account.bean.AccountInfo;
import com.melnodex.business.app.account.bean.LoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

/** A login saved by AccountManager (from any thread) reaches EventBus observers as an AccountEvent on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class EventBusAccountTest {

    @Test
    public void loginSaveReachesObserverOnMainThread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppGlobals.setContext(app);
        List<Object> events = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();
        Observer observer = (o, arg) -> {
            events.add(arg);
            threads.add(Thread.currentThread());
        };
        EventBus.getInstance().addObserver(observer);
        try {
            LoginInfo info = new LoginInfo();
            info.setPlatform(2);
            Map<Integer, LoginInfo> map = new HashMap<>();
            map.put(2, info);
            AccountInfo account = new AccountInfo(map, 2);
            account.setOnLine(true);
            AccountEvent login = new AccountEvent();
            login.setPlatform(2);

            Thread saver = new Thread(() -> AccountManager.getInstance(app).saveAccountWithCallback(account, login));
            saver.start();
            saver.join();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(1, events.size());
            assertEquals(2, ((AccountEvent) events.get(0)).getPlatform());
            assertSame(Looper.getMainLooper().getThread(), threads.get(0));
            assertTrue(AccountManager.getInstance(app).isLoggedIn());

            EventBus.getInstance().post(12);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(12, ((AccountEvent) events.get(1)).getPlatform());
        } finally {
            EventBus.getInstance().deleteObserver(observer);
        }
    }
}
