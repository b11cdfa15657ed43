// Stand-in for the ByteDance hume channel-package reader.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {
    /** The channel written into a hume sub-package; an unpacked install has none. */
    public static String getChannel(Context context) { return null; }
}
