/*
 * Converts between dp, sp and pixels using display metrics read from AppGlobals' context when the
 * class first loads. AppGlobals.setContext must therefore run before the first use.
 */
package unnamed;

/**
 * 屏幕密度工具类
 */
public class DensityUtils {
    private static float density = AppGlobals.getContext().getResources().getDisplayMetrics().density;
    private static float scaledDensity = AppGlobals.getContext().getResources().getDisplayMetrics().scaledDensity;

    /**
     * dp转px
     */
    public static int dp2px(int dp) {
        // Adding 0.5 before truncating rounds positive values to the nearest integer: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * density + 0.5);
    }

    /**
     * px转dp
     */
    public static int px2dp(int px) {
        return (int) (px / density + 0.5);
    }

    /**
     * sp转px
     */
    public static int sp2px(float sp) {
        return (int) (sp * scaledDensity + 0.5f);
    }
}
