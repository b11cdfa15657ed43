/*
 * The constructor builds every child in a fixed order: back and close buttons at the start, the
 * right button at the end, then the centred title and a bottom line. Icons are drawn from point
 * lists by icon and sized with dp. Both the back and close buttons can end in finishActivity. The
 * public setters only change text, visibility, the back listener or the status bar colour; none of
 * them rebuilds the children.
 */
package com.melnodex.common.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Page title bar: back arrow (left listener, or finishes the activity), a close button that
 * finishes the activity (the "left" button shown while a web page has history), centred title,
 * right button and bottom line. Its children are built in code.
 */
public class TitleBar extends RelativeLayout {
    public interface OnLeftBtnClickListener {
        void onClick();
    }

    private static final int TEXT_COLOR = 0xFF333333;
    private final ImageView backBtn, closeBtn, rightBtn;
    private final TextView title;
    private final View bottomLine;
    private OnLeftBtnClickListener leftListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Button width in pixels; for example, 44dp at density 3 gives 132.
        int button = dp(44);
        // The back chevron runs from (15,5) to (8,12) to (15,19) in the 24-unit box.
        backBtn = button(icon(new float[]{15, 5, 8, 12, 15, 19}), new LayoutParams(button, LayoutParams.MATCH_PARENT));
        ((LayoutParams) backBtn.getLayoutParams()).addRule(ALIGN_PARENT_START);
        // The close button is positioned relative to this id, so the id must exist before
        // closeParams refers to it.
        backBtn.setId(View.generateViewId());
        backBtn.setOnClickListener(v -> {
            // A listener, when one is set, replaces finishing the activity rather than running in
            // addition to it.
            if (leftListener != null) leftListener.onClick();
            else finishActivity();
        });
        LayoutParams closeParams = new LayoutParams(button, LayoutParams.MATCH_PARENT);
        closeParams.addRule(END_OF, backBtn.getId());
        // Two strokes that form an X, separated by the -1, -1 marker.
        closeBtn = button(icon(new float[]{7, 7, 17, 17, -1, -1, 17, 7, 7, 17}), closeParams);
        // Stays hidden until showCloseBtn or setLeftBtnVisible shows it.
        closeBtn.setVisibility(GONE);
        closeBtn.setOnClickListener(v -> finishActivity());
        LayoutParams rightParams = new LayoutParams(button, LayoutParams.MATCH_PARENT);
        rightParams.addRule(ALIGN_PARENT_END);
        // Created with no icon and no click listener; this class controls only its visibility.
        rightBtn = button(null, rightParams);

        title = new TextView(context);
        title.setTextColor(TEXT_COLOR);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.getPaint().setFakeBoldText(true);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(CENTER_IN_PARENT);
        // Both margins equal two button widths. This keeps the title centred and clear of back
        // plus close on the start side and of the right button on the end side; a long title is
        // ellipsized.
        titleParams.leftMargin = titleParams.rightMargin = 2 * button;
        addView(title, titleParams);

        bottomLine = new View(context);
        bottomLine.setBackgroundColor(0xFFEEEEEE);
        // The line is 1 pixel high, not 1dp.
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomLine, lineParams);
    }

    private int dp(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel; for example, 24dp at density
        // 2.75 gives 66.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private ImageView button(ShapeDrawable icon, LayoutParams params) {
        ImageView view = new ImageView(getContext());
        // CENTER draws the icon at its intrinsic 24dp size, without scaling.
        view.setScaleType(ImageView.ScaleType.CENTER);
        view.setImageDrawable(icon);
        addView(view, params);
        return view;
    }

    /** A 24x24 stroked icon from polylines given as x, y pairs; -1, -1 starts a new line. */
    private ShapeDrawable icon(float[] points) {
        Path path = new Path();
        boolean move = true;
        // Points are read in pairs. A pair with a negative x only sets the flag, so the next pair
        // starts a new subpath with moveTo.
        for (int i = 0; i < points.length; i += 2) {
            if (points[i] < 0) { move = true; continue; }
            if (move) path.moveTo(points[i], points[i + 1]); else path.lineTo(points[i], points[i + 1]);
            move = false;
        }
        // PathShape scales the 24x24 path to the drawable's bounds, so the stroke width of 2 is in
        // path units too: about 2dp at the 24dp intrinsic size.
        ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, 24, 24));
        Paint paint = drawable.getPaint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(TEXT_COLOR);
        drawable.setIntrinsicWidth(dp(24));
        drawable.setIntrinsicHeight(dp(24));
        return drawable;
    }

    private void finishActivity() {
        // Does nothing when the context is not an Activity, such as a wrapper context.
        if (getContext() instanceof Activity) ((Activity) getContext()).finish();
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setTitleVisibility(int visibility) {
        title.setVisibility(visibility);
    }

    public void setLeftBtnOnClickListener(OnLeftBtnClickListener listener) {
        leftListener = listener;
    }

    public void setBackBtnVisible(boolean visible) {
        backBtn.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLeftBtnVisible(boolean visible) {
        showCloseBtn(visible);
    }

    public void showCloseBtn(boolean show) {
        closeBtn.setVisibility(show ? VISIBLE : GONE);
    }

    public void setRightBtnVisible(boolean visible) {
        rightBtn.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightImgBtnVisibility(int visibility) {
        // Unlike setRightBtnVisible, this accepts INVISIBLE, which keeps the button's space.
        rightBtn.setVisibility(visibility);
    }

    public void setBottomLineVisible(boolean visible) {
        bottomLine.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Colours the activity's status bar with the colour resource. */
    public void setCustomStatusBarColor(int colorRes) {
        // colorRes is a colour resource id, resolved through ContextCompat before it is applied to
        // the window.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), colorRes));
        }
    }
}
