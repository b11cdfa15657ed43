// Stand-in for the SVGA player's parser: SVGAParser.Companion.shareParser() is the shared parser, init(Context) its init.
package com.svga.svgaplayer;

import android.content.Context;

public class SVGAParser {
    private static final SVGAParser SHARED = new SVGAParser();
    private Context context;

    public static final class Companion {
        public static SVGAParser shareParser() { return SHARED; }
    }

    public void init(Context context) { this.context = context.getApplicationContext(); }
}
