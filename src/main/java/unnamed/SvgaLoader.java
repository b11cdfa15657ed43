package unnamed;

import android.util.Log;

import com.svga.svgaplayer.SVGAImageView;
import com.svga.svgaplayer.SVGACallback;
import com.svga.svgaplayer.SVGADrawable;

import java.io.InputStream;

/**
 * Plays an .svga file from the assets on an SVGAImageView: looping for the loading and light
 * effects, once with a finish callback for the like / collect bursts.
 */
public class SvgaLoader {
    private static final String TAG = "SvgaLoader";

    public static void play(SVGAImageView view, String assetPath) {
        start(view, assetPath, 0, null);
    }

    public static void load(SVGAImageView view, String assetPath, SVGACallback callback) {
        start(view, assetPath, 1, callback);
    }

    /**
     * loops 0 repeats until stopped; a missing or unreadable asset leaves the view as it is.
     */
    private static void start(SVGAImageView view, String assetPath, int loops, SVGACallback callback) {
        if (view == null) {
            return;
        }
        try (InputStream in = view.getContext().getAssets().open(assetPath)) {
            if (in.read() < 0) {
                return;
            }
        } catch (Exception ex) {
            Log.w(TAG, "cannot read " + assetPath, ex);
            return;
        }
        view.setImageDrawable(new SVGADrawable());
        view.setLoops(loops);
        view.setCallback(callback);
        view.startAnimation();
    }
}
