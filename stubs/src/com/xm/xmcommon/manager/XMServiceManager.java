// Stand-in for the common SDK's XMServiceManager: answers each OAID callback once, when the fetch is done.
package com.xm.xmcommon.manager;

import android.os.Handler;
import android.os.Looper;

import com.xm.xmcommon.interfaces.IOaidCallback;

import java.util.ArrayList;
import java.util.List;

public class XMServiceManager {
    private static final XMServiceManager INSTANCE = new XMServiceManager();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final List<IOaidCallback> waiting = new ArrayList<>();
    private boolean fetched;

    public static XMServiceManager getInstance() { return INSTANCE; }

    public synchronized void addOaidCallback(IOaidCallback callback) {
        if (fetched) MAIN.post(callback::onFetchSuccess);
        else waiting.add(callback);
    }

    /** Called by XMCommonManager.init(): no OAID provider here, so the fetch ends at once. */
    public synchronized void fetchOaid() {
        fetched = true;
        for (IOaidCallback cb : waiting) MAIN.post(cb::onFetchSuccess);
        waiting.clear();
    }
}
