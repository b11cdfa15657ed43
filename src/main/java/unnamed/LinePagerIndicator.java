/*
 * Draws a bar of lineHeight along the bottom of this view, under the title the pager is on,
 * sliding towards the next title as the pager scrolls. A navigator feeds onPageScrolled with the
 * title views, the page and the offset; that call only stores them and invalidates. onDraw then
 * derives the bar on each frame from the titles' current left and right bounds, the mode and the
 * two interpolators. Colours are taken by page index modulo their count, so a short colour list
 * repeats across pages.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.core.graphics.ColorUtils;

import java.util.List;

/**
 * A line along the bottom under the current title. Its start and end edges move to the next title
 * through their own interpolators, its colour through {@link #setColors}.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    /** Line as wide as the title, as its text area (title less padding), or of {@link #setLineWidth}. */
    public static final int MODE_MATCH_EDGE = 0, MODE_WRAP_CONTENT = 1, MODE_EXACTLY = 2;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();
    private int mode;
    private float lineHeight, lineWidth, roundRadius;
    private Interpolator startInterpolator = new LinearInterpolator(), endInterpolator = new LinearInterpolator();
    private int[] colors = {0xFFFFFFFF};
    private List<View> titles;
    private int position;
    private float offset;

    public LinePagerIndicator(Context context) {
        super(context);
        // The defaults are 3 dp high and 10 dp wide, and the width is used only in MODE_EXACTLY;
        // at density 2 these are 6 px and 20 px.
        lineHeight = 3 * getResources().getDisplayMetrics().density;
        lineWidth = 10 * getResources().getDisplayMetrics().density;
    }

    @Override
    public void onPageScrolled(List<View> titles, int position, float offset) {
        this.titles = titles;
        this.position = position;
        this.offset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before the first onPageScrolled, or when the position lies past the
        // last title.
        if (titles == null || position >= titles.size()) return;
        // On the last page the next title is the same view, so the bar stays put whatever the
        // offset.
        View from = titles.get(position), to = titles.get(Math.min(position + 1, titles.size() - 1));
        // Example: from.left 0, to.left 100 and offset 0.5 with a linear interpolator give start
        // 50. Separate start and end interpolators let the two edges move at different speeds, so
        // the bar can stretch mid-swipe.
        float start = start(from) + (start(to) - start(from)) * startInterpolator.getInterpolation(offset);
        float end = end(from) + (end(to) - end(from)) * endInterpolator.getInterpolation(offset);
        line.set(start, getHeight() - lineHeight, end, getHeight());
        // The colour blends from the current page's entry to the next one, wrapping by modulo:
        // with two colours, page 3 blends colors[1] into colors[0].
        paint.setColor(ColorUtils.blendARGB(colors[position % colors.length], colors[(position + 1) % colors.length], offset));
        canvas.drawRoundRect(line, roundRadius, roundRadius, paint);
    }

    private float start(View title) {
        // MODE_EXACTLY centres the bar on the title: a title at 100..200 with width 20 gives
        // 140..160.
        if (mode == MODE_EXACTLY) return (title.getLeft() + title.getRight() - lineWidth) / 2f;
        // MODE_WRAP_CONTENT moves in by the left padding; MODE_MATCH_EDGE, and any unknown mode
        // value, uses the bare left edge.
        return title.getLeft() + (mode == MODE_WRAP_CONTENT ? title.getPaddingLeft() : 0);
    }

    private float end(View title) {
        if (mode == MODE_EXACTLY) return (title.getLeft() + title.getRight() + lineWidth) / 2f;
        return title.getRight() - (mode == MODE_WRAP_CONTENT ? title.getPaddingRight() : 0);
    }

    public int getMode() { return mode; }

    public void setMode(int mode) { this.mode = mode; invalidate(); }

    public void setLineHeight(float px) { lineHeight = px; invalidate(); }

    public void setLineWidth(float px) { lineWidth = px; invalidate(); }

    public float getRoundRadius() { return roundRadius; }

    public void setRoundRadius(float px) { roundRadius = px; invalidate(); }

    public Interpolator getStartInterpolator() { return startInterpolator; }

    /**
     * These setters do not invalidate, so a new interpolator shows on the next draw.
     */
    public void setStartInterpolator(Interpolator interpolator) { startInterpolator = interpolator; }

    public Interpolator getEndInterpolator() { return endInterpolator; }

    public void setEndInterpolator(Interpolator interpolator) { endInterpolator = interpolator; }

    /**
     * An empty array is ignored, which keeps the modulo in onDraw from dividing by zero.
     */
    public void setColors(int... colors) { if (colors.length > 0) this.colors = colors; invalidate(); }
}
