/*
 * CommonNavigator calls onSelectedFraction with 1 for the selected title and smaller values for
 * titles further away. The view blends its text colour by that fraction and picks the normal or
 * selected size on either side of 0.5. Each setter stores its value and reapplies the last
 * fraction, so the change shows immediately.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

/**
 * A title whose colour moves from normal to selected as its page comes in, and whose text size
 * (px, 0 keeps the current one) switches at half way.
 */
public class ColorTransitionPagerTitleView extends TextView implements IPagerTitleView {
    private int normalColor, selectedColor, normalSize, selectedSize;
    private float fraction;

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
        // 10dp of horizontal padding, converted to pixels.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setGravity(Gravity.CENTER);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void onSelectedFraction(float fraction) {
        this.fraction = fraction;
        // For example, a fraction of 0.25 gives a colour a quarter of the way from normal to
        // selected.
        setTextColor(ColorUtils.blendARGB(normalColor, selectedColor, fraction));
        int size = fraction >= 0.5f ? selectedSize : normalSize;
        // getTextSize is in pixels too, so an unchanged size skips the setTextSize call.
        if (size > 0 && getTextSize() != size) setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public int getNormalColor() { return normalColor; }

    public void setNormalColor(int color) { normalColor = color; onSelectedFraction(fraction); }

    public int getSelectedColor() { return selectedColor; }

    public void setSelectedColor(int color) { selectedColor = color; onSelectedFraction(fraction); }

    public int getNormalSize() { return normalSize; }

    public void setNormalSize(int px) { normalSize = px; onSelectedFraction(fraction); }

    public int getSelectedSize() { return selectedSize; }

    public void setSelectedSize(int px) { selectedSize = px; onSelectedFraction(fraction); }
}
