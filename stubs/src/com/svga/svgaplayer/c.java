// Stand-in for the SVGA player's animation callback (obfuscated names kept): a() finished, a(frame, percentage) step, b() repeat.
package com.svga.svgaplayer;

public interface c {
    void a();
    void a(int frame, double percentage);
    void b();
}
