// Stand-in for the common SDK's XMCommonManager: keeps the application and config, starts the OAID fetch on init.
package com.xm.xmcommon;

import android.app.Application;

import com.xm.xmcommon.manager.XMServiceManager;

public class XMCommonManager {
    private static final XMCommonManager INSTANCE = new XMCommonManager();
    private volatile Application application;
    private volatile XMCommonConfig config;

    public static XMCommonManager getInstance() { return INSTANCE; }

    public void preInit(Application application, XMCommonConfig config) {
        this.application = application;
        this.config = config;
    }

    public void init() { XMServiceManager.getInstance().fetchOaid(); }

    public Application getApplication() { return application; }
    public XMCommonConfig getConfig() { return config; }

    /** Invite info belongs to the first login only. */
    public void clearInviteInfoAfterLogin() {
        XMParam.prefs().edit().remove(XMParam.KEY_INVITE_CODE).remove(XMParam.KEY_INVITE_FROM).apply();
    }
}
