package com.melnodex.zhuiju;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import unnamed.AppGlobals;
import unnamed.PollingSettings;
import unnamed.SpUtils;

@RunWith(RobolectricTestRunner.class)
public class PollingDefaultsTest {
    @Test
    public void tabsDefaultToTheaterOnlyUntilPollingSwitchesThem() {
        AppGlobals.setContext(RuntimeEnvironment.getApplication());
        assertTrue(PollingSettings.isTheatreTabSwitchOn());
        assertFalse(PollingSettings.isShortVideoTabSwitchOn());
        SpUtils.putBoolean(PollingSettings.SHARED_PREF_SHORT_VIDEO_TAB_SWITCH, true);
        assertTrue(PollingSettings.isShortVideoTabSwitchOn());
    }
}
