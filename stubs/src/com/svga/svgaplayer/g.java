// Stand-in for the SVGA player's parser (obfuscated names kept): g.a_4.b() is the shared parser, a(Context) its init.
package com.svga.svgaplayer;

import android.content.Context;

public class g {
    private static final g SHARED = new g();
    private Context context;

    public static final class a_4 {
        public static g b() { return SHARED; }
    }

    public void a(Context context) { this.context = context.getApplicationContext(); }
}
