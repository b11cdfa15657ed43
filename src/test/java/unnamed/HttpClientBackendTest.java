package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import backend.Backend;

/** An HttpClient call reaches RequestCallback.onSuccess on the main thread with the backend replacement's answer. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientBackendTest {

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void answerArrivesOnMainThread() throws Exception {
        // The app's own start-up steps: globals, URLs, encryption off, the common SDK's pre-init.
        AppSetup.setup(RuntimeEnvironment.getApplication());
        XmSdkInitializer.initSdk(RuntimeEnvironment.getApplication());
        Backend backend = Backend.start();
        AtomicReference<String> body = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        HttpClient.get(backend.base() + "/index/get_hot_list", new HashMap<>(), new RequestCallback() {
            @Override
            public void onSuccess(String content) {
                thread.set(Thread.currentThread());
                body.set(content);
            }

            @Override
            public void onFailure(String error) {
                thread.set(Thread.currentThread());
                body.set("failure: " + error);
            }
        });
        long end = System.currentTimeMillis() + 15_000;
        while (body.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no answer", body.get());
        assertSame(Looper.getMainLooper().getThread(), thread.get());
        assertEquals(body.get(), 0, new JSONObject(body.get()).optInt("code", -1));
    }
}
