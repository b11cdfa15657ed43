/*
 * Clips the image to the view's oval outline, then strokes a ring on top. The ring is inset by
 * half the stroke width so all of it stays inside the bounds. Its color and width come from the
 * framework strokeColor and strokeWidth attributes on the view's XML tag.
 */
package com.melnodex.business.common.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Arrays;

/**
 * Round image (an avatar) inside a ring of {@code android:strokeWidth} and
 * {@code android:strokeColor} (2dp, white when not given).
 */
public class CircularWithBoxImage extends AppCompatImageView {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularWithBoxImage(Context context) {
        this(context, null);
    }

    public CircularWithBoxImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        int[] ids = {android.R.attr.strokeColor, android.R.attr.strokeWidth};
        // obtainStyledAttributes needs the attribute ids in ascending order. So the array is
        // sorted and each index is found by binary search rather than a fixed position.
        Arrays.sort(ids);
        TypedArray a = context.obtainStyledAttributes(attrs, ids);
        ring.setColor(a.getColor(Arrays.binarySearch(ids, android.R.attr.strokeColor), 0xFFFFFFFF));
        ring.setStrokeWidth(a.getDimension(Arrays.binarySearch(ids, android.R.attr.strokeWidth), 2 * getResources().getDisplayMetrics().density));
        a.recycle();
        ring.setStyle(Paint.Style.STROKE);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The oval covers the full bounds, and setClipToOutline then clips drawing to it.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = ring.getStrokeWidth() / 2;
        // For example, a 100px square with a 6px stroke gives radius 47, so the ring's outer edge
        // is at 50. On a non-square view the ring follows the shorter side while the clip oval
        // fills the bounds.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f - half, ring);
    }
}
