/*
 * Lazily creates one process-wide holder of typefaces. The first getInstance call loads five font
 * files from the app assets plus the system sans-serif-medium, and later calls reuse them.
 * AppGlobals must already hold a context before that first call.
 */
package unnamed;

import android.graphics.Typeface;

public class FontManager {

    private static FontManager instance;
    private Typeface bahnschriftFont;
    private Typeface ubuntuTitlingFont;
    private Typeface nscBoldFont;
    private Typeface ysbthFont;
    private final Typeface bebasNeueFont;
    private Typeface sansSerifMediumFont;

    private FontManager() {
        bahnschriftFont = Typeface.createFromAsset(AppGlobals.getContext().getAssets(), "BAHNSCHRIFT.TTF");
        ubuntuTitlingFont = Typeface.createFromAsset(AppGlobals.getContext().getAssets(), "UbuntuTitling_Bold.ttf");
        nscBoldFont = Typeface.createFromAsset(AppGlobals.getContext().getAssets(), "nscbold.otf");
        ysbthFont = Typeface.createFromAsset(AppGlobals.getContext().getAssets(), "ysbth.TTF");
        bebasNeueFont = Typeface.createFromAsset(AppGlobals.getContext().getAssets(), "BebasNeue_Bold.otf");
        sansSerifMediumFont = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from both loading the fonts.
     */
    public static FontManager getInstance() {
        if (instance == null) {
            synchronized (FontManager.class) {
                if (instance == null) {
                    instance = new FontManager();
                }
            }
        }
        return instance;
    }

    public Typeface getNscBoldFont() {
        return nscBoldFont;
    }

    public Typeface getSansSerifMediumFont() {
        return sansSerifMediumFont;
    }
}
