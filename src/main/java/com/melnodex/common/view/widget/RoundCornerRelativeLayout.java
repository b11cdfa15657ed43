/*
 * Reads one radius from XML and installs an outline provider that rounds the view's current bounds
 * by that radius. Clipping is turned on only when the radius is positive.
 */
package com.melnodex.common.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that clips itself and its children to rounded corners of {@code android:radius}.
 */
public class RoundCornerRelativeLayout extends RelativeLayout {
    private float radius;

    public RoundCornerRelativeLayout(Context context) {
        this(context, null);
    }

    public RoundCornerRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.radius});
        // getDimension returns pixels; for example, 8dp at density 3 gives 24. An absent attribute
        // gives 0.
        radius = a.getDimension(0, 0f);
        a.recycle();
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Uses the size at the moment the outline is requested, so the rounding follows
                // later resizes.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // With a radius of 0, clipping stays off and children draw as they would in a plain
        // RelativeLayout.
        setClipToOutline(radius > 0);
    }
}
