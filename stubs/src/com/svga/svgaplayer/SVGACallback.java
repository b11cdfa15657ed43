// Stand-in for the SVGA player's animation callback: onFinished() finished, onStep(frame, percentage) step, onRepeat() repeat.
package com.svga.svgaplayer;

public interface SVGACallback {
    void onFinished();
    void onStep(int frame, double percentage);
    void onRepeat();
}
