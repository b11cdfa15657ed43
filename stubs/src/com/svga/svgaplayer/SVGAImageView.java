// Stand-in for the SVGA player's SVGAImageView: an ImageView that takes the player calls and shows nothing moving.
package com.svga.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    private int loops;
    private boolean animating;
    private SVGACallback callback;

    public SVGAImageView(Context context) { super(context); }
    public SVGAImageView(Context context, AttributeSet attrs) { super(context, attrs); }
    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public int getLoops() { return loops; }
    public void setLoops(int loops) { this.loops = loops; }
    public void setCallback(SVGACallback callback) { this.callback = callback; }

    /** Starts the animation; with nothing to move, a counted one (loops > 0) finishes at once. */
    public void startAnimation() {
        animating = true;
        if (loops > 0) new Handler(Looper.getMainLooper()).post(this::stopAnimation);
    }

    /** Stops the animation; a running one reports finished. */
    public void stopAnimation() {
        if (!animating) return;
        animating = false;
        if (callback != null) callback.onFinished();
    }
}
