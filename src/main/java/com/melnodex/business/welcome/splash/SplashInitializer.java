/*
 * Starts background polling and then asks five managers, each obtained through getInstance, to
 * request their data. All calls run in a fixed order, with polling first and the recommend-tab
 * refresh last.
 */
package com.melnodex.business.welcome.splash;

import com.melnodex.business.dramacontent.common.manager.DramaConfigManager;
import com.melnodex.business.dramacontent.common.manager.DramaCurrentHotDataManager;
import com.melnodex.business.dramacontent.common.manager.DramaRecommendTabDataManager;
import com.melnodex.business.dramacontent.common.manager.DramaTabDataManager;
import com.melnodex.business.main.manager.FirstDefaultJumpManager;

import unnamed.PollingControl;

public class SplashInitializer {
    /**
     * It is static and has no guard against being called repeatedly, so each call issues every
     * request again.
     */
    public static void initManagers() {

   PollingControl.startPolling();

   FirstDefaultJumpManager.getInstance().requestJump();
   DramaConfigManager.getInstance().fetchConfig();
   DramaCurrentHotDataManager.getInstance().requestHotData();
   DramaTabDataManager.getInstance().fetchTabs();

   DramaRecommendTabDataManager.getInstance().refresh();
    }
}
