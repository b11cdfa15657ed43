// Stand-in for the ByteDance hume channel-package reader (obfuscated name kept).
package com.bytedance.hume.readapk;

import android.content.Context;

public class a {
    /** The channel written into a hume sub-package; an unpacked install has none. */
    public static String a(Context context) { return null; }
}
