// Stand-in for the common SDK's XMThreadManager: the configured executor, or an own pool before config.
package com.xm.xmcommon.util;

import com.xm.xmcommon.XMCommonManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class XMThreadManager {
    private static ExecutorService own;

    public static synchronized ExecutorService getExecutorService() {
        if (XMCommonManager.getInstance().getConfig() != null && XMCommonManager.getInstance().getConfig().getExecutorService() != null) {
            return XMCommonManager.getInstance().getConfig().getExecutorService();
        }
        if (own == null) own = Executors.newCachedThreadPool();
        return own;
    }
}
