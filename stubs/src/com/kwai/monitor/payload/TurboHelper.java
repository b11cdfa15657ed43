// Stand-in for the Kuaishou channel-package reader.
package com.kwai.monitor.payload;

import android.content.Context;

public class TurboHelper {
    /** The channel written into a Kuaishou sub-package; an unpacked install has none. */
    public static String getChannel(Context context) { return null; }
}
