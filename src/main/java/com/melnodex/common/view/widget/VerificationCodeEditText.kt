/*
 * Draws an EditText's content as a row of equal cells, one per expected character. onMeasure
 * splits the width into itemWidth cells, and onDraw paints the cell fills, the characters (or "*"
 * when masked), a per-cell underline or rounded outline, and a cursor line in the next empty cell.
 * The TextWatcher callbacks keep currentLength in step with the text, cut input beyond figures and
 * hand the complete code to the listener once its length equals figures. The TextListeners setters
 * update paints and sizes and request a redraw. A cursor timer, when present, is scheduled on
 * attach and cancelled on detach.
 */
package com.melnodex.common.view.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import java.util.Timer
import java.util.TimerTask

class VerificationCodeEditText protected constructor(context: Context) : AppCompatEditText(context), TextWatcher,
    TextListeners {
    /**
     * Number of cells; onMeasure divides by it, and every drawing loop and the trim in
     * afterTextChanged use it as the limit.
     */
    private var figures = 0

    /**
     * 矩形边框间距
     */
    private var verCodeMargin = 0f

    /**
     * 矩形边框颜色
     */
    private var bottomLineColor = 0

    /**
     * 矩形边框高度
     */
    private var bottomLineHeight = 0f

    /**
     * 圆角矩形的背景色
     */
    private var selectedBackgroundColor = 0

    /**
     * 光标闪烁周期
     */
    private var blinkPeriod = 0

    /**
     * off 清文本
     * on 密文
     */
    private var masked = false

    /**
     * true 下划线输入风格
     */
    private var underlineMode = false
    /**
     * Receives each change from onTextChanged, and the full text through setText once the length
     * equals figures.
     */
    private var onVerificationCodeChangedListener: TextListeners.TextChangeListener? = null

    /**
     * 判断当前输入的长度，以便绘制当前输入框颜色
     */
    private var currentLength = 0

    /**
     * 每个矩形边框宽度
     */
    private var itemWidth = 0f

    /**
     * 矩形边框画笔
     */
    private var focusedBoxPaint: Paint? = Paint().apply { color = selectedBackgroundColor }
    /**
     * Fill for every cell other than the current one; it is transparent, so only the current cell
     * shows a background.
     */
    private var boxPaint: Paint? = Paint().apply { color = Color.TRANSPARENT }

    /**
     * 矩形边框底线画笔
     */
    private var selectedLinePaint: Paint? = Paint().apply { style = Paint.Style.STROKE }
    /**
     * Both line paints stroke with the width from setBottomLineHeight; this one draws the cells
     * not marked as selected.
     */
    private var linePaint: Paint? = Paint().apply { style = Paint.Style.STROKE }

    /**
     * 矩形边框光标画笔
     */
    private var cursorPaint: Paint? = Paint()

    /**
     * 是否隐藏光标
     */
    private var hideCursor = false

    /**
     * 周期轮旋任务
     */
    private var cursorBlinkTask: TimerTask? = null
    private var cursorTimer: Timer? = null

    /**
     * 圆角矩形圆角半径
     */
    private var cornerRadius = 0f
    protected override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (cursorTimer != null) {
            // The task runs at once and then every blinkPeriod milliseconds.
            cursorTimer!!.scheduleAtFixedRate(cursorBlinkTask, 0, blinkPeriod.toLong())
        }
    }

    protected override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (cursorTimer != null) cursorTimer!!.cancel()
    }

    /**
     * Sets the size directly without calling super. Example: an EXACTLY width of 300, margin 10
     * and figures 4 give itemWidth (300 - 30) / 4 = 67.5, and a non-EXACTLY height makes the view
     * 67 tall.
     */
    protected override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // 宽度测量模式
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        // 给定宽度
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        // 如果宽度布局模式不为EXACTLY，给宽度一个默认值
        if (widthMode != MeasureSpec.EXACTLY) {
            // AT_MOST and UNSPECIFIED both fall back to the screen width and ignore the given
            // size.
            widthSize = getScreenWidth(getContext())
        }
        itemWidth =
            (widthSize.toFloat() - verCodeMargin * (figures - 1).toFloat()) / figures.toFloat()
        // 高度测量模式
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        // 给定高度
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // 高度不为EXACTLY时，高度取单个矩形边框宽度
        setMeasuredDimension(widthSize, if (heightMode != MeasureSpec.EXACTLY) itemWidth.toInt() else heightSize)
    }

    /**
     * 点击EditText任意地方打开软键盘
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (event.action == MotionEvent.ACTION_DOWN) {
            requestFocus()
            getText()?.let { setSelection(it.length) }
            showKeyboard(getContext())
            // Returning false on ACTION_DOWN means the rest of this gesture is not delivered to
            // the view; every other action goes to the normal EditText handling.
            false
        } else {
            super.onTouchEvent(event)
        }
    }

    /**
     * super.onDraw is not called, so the default text rendering is replaced entirely by the
     * drawing below.
     */
    override fun onDraw(canvas: Canvas) {
        currentLength = getText()?.length!!
        // 实际每个盒子宽度 = view宽度 - 两侧内边距 - 底线高度 - padding
        val drawnWidth = itemWidth - getPaddingLeft() - getPaddingRight() - bottomLineHeight * 2f

        // 实际每个盒子高度 = view高度 - 上下内边距 - 底线高度 - padding
        val drawnHeight = measuredHeight - getPaddingTop() - getPaddingBottom() - bottomLineHeight * 2f


        // 绘制矩形边框，当前输入位置使用选中画笔
        for (i in 0 until figures) {
            canvas.save()
            // Cells step by drawnWidth plus margin, not by itemWidth. Example: itemWidth 67.5, no
            // padding and line height 2 give drawnWidth 63.5, so with margin 10 cell 1 starts at
            // 73.5.
            val left = drawnWidth * i.toFloat() + verCodeMargin * i.toFloat()
            val right = left + drawnWidth
            // Only the cell at index currentLength, the next one to fill, uses the focused fill;
            // once all figures are entered, no cell gets it.
            if (i == currentLength) {
                canvas.drawRect(left, 0f, right, drawnHeight, focusedBoxPaint!!)
            } else {
                canvas.drawRect(left, 0f, right, drawnHeight, boxPaint!!)
            }
            canvas.restore()
        }

        // 绘制TextView文本内容
        val text = getText().toString()
        for (i in 0..text.length - 1) {
            canvas.save()
            // xPos
            val textX =
                drawnWidth * i.toFloat() + verCodeMargin * i.toFloat() + drawnWidth / 2f
            // Text is centered horizontally on textX, and the baseline places the font's
            // top-to-bottom box in the middle of drawnHeight.
            val paint = getPaint()
            // 居中
            paint.textAlign = Paint.Align.CENTER
            // 字体样式
            val fontMetrics: Paint.FontMetrics = paint.fontMetrics
            // textBaseline
            val baseline = (drawnHeight - fontMetrics.bottom + fontMetrics.top) / 2f - fontMetrics.top
            // 设置画笔颜色
            paint.color = getCurrentTextColor()
            if (masked) {
                // Each character is drawn as one "*" while masked, so the cell count still matches
                // the text length.
                val stringBullet = "*" // 文本占位符
                canvas.drawText(stringBullet, textX, baseline, paint)
            } else {
                canvas.drawText(text[i].toString(), textX, baseline, paint)
            }
            canvas.restore()
        }

        // 绘制下划线
        for (i in 0 until figures) {
            canvas.save()
            // Y轴高度
            val startY: Float = drawnHeight - (bottomLineHeight / 2f)
            val startX = drawnWidth * i.toFloat() + verCodeMargin * i.toFloat() + bottomLineHeight
            val stopX = startX + drawnWidth

            if (underlineMode) {
                // Underline mode highlights only the current cell.
                if (i == currentLength) {
                    canvas.drawLine(startX, startY, stopX, startY, selectedLinePaint!!)
                } else {
                    canvas.drawLine(startX, startY, stopX, startY, linePaint!!)
                }
            } else {
                // Outline mode highlights every filled cell plus the current one, that is, indices
                // 0 through currentLength.
                if (i <= currentLength) {
                    canvas.drawRoundRect(
                        RectF(startX, bottomLineHeight, stopX, startY),
                        cornerRadius,
                        cornerRadius,
                        selectedLinePaint!!
                    )
                } else {
                    canvas.drawRoundRect(
                        RectF(startX, bottomLineHeight, stopX, startY),
                        cornerRadius,
                        cornerRadius,
                        linePaint!!
                    )
                }
            }
            canvas.restore()
        }
        /**
         * 绘制光标
         */
        if (!hideCursor) {
            // 显示光标，并且光标个数小于总光标个数，并且当前控件含焦点
            if (isCursorVisible() && currentLength < figures && hasFocus()) {
                // The cursor is a vertical line at the center of the next empty cell, covering the
                // middle third of drawnHeight; it is skipped once all cells are filled or when the
                // view lacks focus.
                canvas.save()
                // Y轴开始
                val startY = drawnHeight / 3
                // Y轴结束
                val stopY = drawnHeight - startY
                // X轴位于当前输入格子的中心
                val startX = currentLength * (verCodeMargin + drawnWidth) + drawnWidth / 2f
                val stopX = startX
                cursorPaint!!.color = getCurrentTextColor()
                canvas.drawLine(startX, startY, stopX, stopY, cursorPaint!!)
                canvas.restore()
            }
        }
    }

    /**
     * All three watcher callbacks read the view's own text rather than their arguments and
     * schedule a redraw with postInvalidate.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // 获取当前输入字符串长度
        currentLength = getText()?.length!!
        // 重绘
        postInvalidate()
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        currentLength = getText()?.length!!
        postInvalidate()
        if (onVerificationCodeChangedListener != null) {
            onVerificationCodeChangedListener!!.onTextChanged(getText()!!, start, before, count)
        }
    }

    override fun afterTextChanged(s: Editable) {
        currentLength = getText()?.length!!
        postInvalidate()
        // Longer input is cut back to figures characters; the deletion is itself an edit, so this
        // callback runs again with the exact length and then reports the code. Example: figures 4
        // and pasted "123456" leave "1234".
        if (getText() == null || getText()?.length != figures) {
            if (getText()?.length!! > figures) {
                getText()?.delete(figures, getText()?.length!!)
            }
        } else {
            if (onVerificationCodeChangedListener != null) {
                onVerificationCodeChangedListener!!.setText(getText()!!)
            }
        }
    }

    override fun setFigures(figures: Int) {
        this.figures = figures
        postInvalidate()
    }

    override fun setVerCodeMargin(boxMargin: Int) {
        verCodeMargin = boxMargin.toFloat()
        postInvalidate()
    }

    /**
     * Both line color setters write the same bottomLineColor field; only the paint they update
     * differs.
     */
    override fun setBottomSelectedColor(@ColorRes color: Int) {
        bottomLineColor = resolveColor(color)
        selectedLinePaint!!.color = bottomLineColor
        postInvalidate()
    }

    override fun setBottomNormalColor(@ColorRes color: Int) {
        bottomLineColor = resolveColor(color)
        linePaint!!.color = bottomLineColor
        postInvalidate()
    }

    override fun setSelectedBackgroundColor(@ColorRes color: Int) {
        selectedBackgroundColor = resolveColor(color)
        focusedBoxPaint!!.color = selectedBackgroundColor
        postInvalidate()
    }

    /**
     * Besides setting the stroke width, this value shrinks each cell and offsets the lines in
     * onDraw.
     */
    override fun setBottomLineHeight(height: Int) {
        bottomLineHeight = height.toFloat()
        selectedLinePaint!!.strokeWidth = bottomLineHeight
        linePaint!!.strokeWidth = bottomLineHeight
        postInvalidate()
    }

    override fun setOnVerificationCodeChangedListener(textChangeListener: TextListeners.TextChangeListener?) {
        onVerificationCodeChangedListener = textChangeListener
    }

    private fun resolveColor(@ColorRes color: Int): Int {
        return ContextCompat.getColor(getContext(), color)
    }

    private fun showKeyboard(context: Context) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
            this,
            InputMethodManager.SHOW_FORCED
        )
    }

    /**
     * Reads the full pixel width of the window manager's default display.
     */
    private fun getScreenWidth(context: Context): Int {
        val metrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(
            metrics
        )
        return metrics.widthPixels
    }


}
