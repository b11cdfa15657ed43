/*
 * Draws a horizontal progress bar as rounded rectangles: a full background, then a progress part
 * clipped from the left edge to the current ratio, then an optional border. Each of the first two
 * layers is either a plain color or a bitmap scaled to the view in onMeasure and masked to the
 * rounded shape in an offscreen layer. setProgress turns a value into progressRatio and requests a
 * redraw. onMeasure and onDraw share fullRect and drawRect, and drawRect is rebuilt lazily after
 * any size change.
 */
package com.melnodex.business.nativeh5.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.melnodex.zhuiju.R;

import unnamed.ViewIds;

public class CustomProgressBar extends View {
    /**
     * Raw value last passed to setProgress, returned unchanged by getProgress.
     */
    private float progressValue;
    private float progressMax = 100;
    private int measuredWidth;
    private int measuredHeight;
    private float strokeWidth;
    private float cornerRadius;
    private int strokeColor;
    private int trackColor;
    private int fillColor;
    /**
     * Fraction of the inner width that is filled, capped at 1 by setProgress; onDraw reads only
     * this.
     */
    private float progressRatio;
    private Path path;
    private Paint paint;
    private RectF fullRect;
    /**
     * Area inside the border; null means onDraw must recompute it from fullRect and strokeWidth.
     */
    private RectF drawRect;

    private int trackBitmapResId;
    private Bitmap trackBitmap;

    private int progressBitmapResId;
    private Bitmap progressBitmap;

    public CustomProgressBar(Context context) {
        this(context,null);
    }

    public CustomProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Attribute defaults are a 5 px corner radius and a zero stroke width, which turns the border
     * off. A missing bitmap attribute leaves its resource id at 0.
     */
    public CustomProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, ViewIds.styleable.CustomProgressBar);

        cornerRadius = typedArray.getDimension(R.styleable.CustomProgressBar_cpb_cornerRadius,5f);
        strokeWidth = typedArray.getDimension(R.styleable.CustomProgressBar_cpb_strokeWidth,0);
        strokeColor = typedArray.getColor(R.styleable.CustomProgressBar_cpb_strokeColor, Color.parseColor("#DFDFDF"));
        trackColor = typedArray.getColor(R.styleable.CustomProgressBar_cpb_trackColor, Color.parseColor("#666666"));
        fillColor = typedArray.getColor(R.styleable.CustomProgressBar_cpb_fillColor,Color.parseColor("#DFDFDF"));
        progressBitmapResId = typedArray.getResourceId(R.styleable.CustomProgressBar_cpb_progressBitmap,0);
        trackBitmapResId = typedArray.getResourceId(R.styleable.CustomProgressBar_cpb_trackBitmap,0);

        typedArray.recycle();

        initResources(context);
    }

    private void initResources(Context context) {
        path = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        // If this decodes to null, onDraw fills the background with fillColor instead.
        progressBitmap = BitmapFactory.decodeResource(context.getResources(),progressBitmapResId);
        // If this decodes to null, the progress part is drawn in trackColor instead.
        trackBitmap = BitmapFactory.decodeResource(context.getResources(),trackBitmapResId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Rebuilds geometry only on the first pass or when the measured size changes, so repeated
        // measure passes at the same size keep the scaled bitmaps. Clearing drawRect makes the
        // next onDraw inset the new size.
        if (fullRect == null || measuredHeight != getMeasuredHeight() || measuredWidth != getMeasuredWidth()) {
            measuredHeight = getMeasuredHeight();
            measuredWidth = getMeasuredWidth();
            fullRect = new RectF(0,0,measuredWidth,measuredHeight);
            drawRect = null;

            // Both bitmaps are scaled from the decoded resource to the view size, the source rects in onDraw being in view coordinates.
            if (trackBitmap != null && measuredWidth > 0 && measuredHeight > 0) {
                trackBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),trackBitmapResId),measuredWidth,measuredHeight,false);
            }
            if (progressBitmap != null && measuredWidth > 0 && measuredHeight > 0) {
                progressBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),progressBitmapResId),measuredWidth,measuredHeight,false);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a border, the fill is inset by the full stroke width on every side so it sits
        // inside the border drawn last. Example: a 200x20 view with a 2 px stroke gets a fill area
        // from 2 to 198 by 2 to 18.
        if (drawRect == null) {
            if (strokeWidth > 0) {
                drawRect = new RectF(
                        fullRect.left + strokeWidth,
                        fullRect.top + strokeWidth,
                        fullRect.right - strokeWidth,
                        fullRect.bottom - strokeWidth
                );
            } else {
                drawRect = fullRect;
            }
        }

        if (progressBitmap != null) {
            // Offscreen layer, so SRC_IN keeps the bitmap inside the rounded rect only
            int layerCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, paint);
            PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
            paint.setXfermode(xfermode);

            // Source and destination are the same rectangle, so the part of the scaled bitmap
            // under the fill area is drawn without stretching.
            Rect src = new Rect(
                    (int) drawRect.left, (int) drawRect.top,
                    (int) drawRect.right, (int) drawRect.bottom
            );
            canvas.drawBitmap(progressBitmap, src, drawRect, paint);
            paint.setXfermode(null);
            canvas.restoreToCount(layerCount);
        } else {
            // 绘制圆角矩形背景
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(
                    drawRect,
                    cornerRadius,
                    cornerRadius,
                    paint
            );
        }

        paint.setXfermode(null);

        // 绘制进度部分
        // 创建可见区域矩形（从左到右逐渐显示）
        float progressOffset = drawRect.width() * (1 - progressRatio);
        RectF clipRect = new RectF(
                drawRect.left,
                drawRect.top,
                drawRect.right - progressOffset,
                drawRect.bottom
        );

        if (trackBitmap != null) {
            // 创建离屏缓冲
            int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(),null
                    ,Canvas.ALL_SAVE_FLAG);
            // 绘制圆角蒙版
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(
                    clipRect,
                    cornerRadius,
                    cornerRadius,
                    paint
            );

            PorterDuffXfermode xfermode1 = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
            paint.setXfermode(xfermode1);

            // 源矩形
            Rect src1 = new Rect(
                    (int) drawRect.left, (int) drawRect.top,
                    (int) drawRect.right, (int) drawRect.bottom
            );

            // 目标矩形（随进度向左平移）
            RectF dst1 = new RectF(
                    drawRect.left - progressOffset, drawRect.top,
                    drawRect.right - progressOffset, drawRect.bottom
            );
            // With the bitmap shifted left by the offset, its right end stays on the clip's right
            // edge, so the image slides in from the left as progress grows instead of being cut
            // off at its right end.
            canvas.drawBitmap(trackBitmap, src1, dst1, paint);
            // 清除混合模式
            paint.setXfermode(null);

            // 恢复离屏缓冲
            canvas.restoreToCount(saveCount);
        } else {
            paint.setColor(trackColor);
            paint.setStyle(Paint.Style.FILL);
            // Without a bitmap, the progress part is a plain rounded rect in trackColor over the
            // same clip.
            canvas.drawRoundRect(clipRect, cornerRadius, cornerRadius, paint);
        }

        // 绘制边框（如果需要）
        if (strokeWidth > 0) {
            paint.setColor(strokeColor);
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);

            // 使用原始完整区域绘制边框
            RectF strokeRect = new RectF(
                    fullRect.left + strokeWidth/2,
                    fullRect.top + strokeWidth/2,
                    fullRect.right - strokeWidth/2,
                    fullRect.bottom - strokeWidth/2
            );
            // A stroke is centered on its path, so insetting by half the width keeps the whole
            // border inside the view.
            canvas.drawRoundRect(strokeRect, cornerRadius, cornerRadius, paint);
        }
    }

    /**
     * Only later setProgress calls use the new max; the current ratio is not recomputed.
     */
    public void setProgressMax(float max) {
        progressMax = max;
    }

    /**
     * Called directly and by property animators through the progress name. A max of 0 or less
     * stores the value but leaves the ratio and the drawing unchanged. Example: with max 100, a
     * value of 8 gives 0.08 and 120 is capped to 1.0. postInvalidate lets this run off the UI
     * thread.
     */
    public void setProgress(float progress) {
        this.progressValue = progress;
        if (progressMax <= 0)
            return;
        progressRatio = progressValue / (progressMax * 1f);
        progressRatio = progressRatio > 1.0f ? 1.0f : progressRatio;
        postInvalidate();
    }

    public float getProgress() {
        return progressValue;
    }
}
