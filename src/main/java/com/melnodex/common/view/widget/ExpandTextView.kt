/*
 * Shows text capped at a line limit; when the text overflows, onMeasure replaces it with the lines
 * before the last, a shortened last line and a clickable, styled expand label, and tapping that
 * label restores the full text at unlimited lines. The ellipsized flag stops onMeasure from
 * truncating its own result again, and every setText clears it so new text is checked afresh.
 * fullText holds the untruncated text captured in onMeasure, which the span puts back. Outside
 * click listeners are wrapped so a tap on the label is not also forwarded as a view click.
 */
package com.melnodex.common.view.widget

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.melnodex.zhuiju.R
import unnamed.Analytics
import unnamed.ResUtils

class ExpandTextView @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attr, defStyleAttr) {

    private var clickListener: OnClickListener? = null
    private var expandLabel: String = "  展开"
    /**
     * Used when ellipsize added no "…". Both labels are four characters long, so spans set over
     * the last expandLabel.length characters cover the whole label either way.
     */
    private var ellipsisExpandLabel: String = "… 展开"
    private var ellipsized: Boolean = false

    private val spannableBuilder: SpannableStringBuilder = SpannableStringBuilder()
    private val expandColorSpan: ForegroundColorSpan = ForegroundColorSpan(ResUtils.getColor(R.color.white))
    private val expandTypefaceSpan: TypefaceSpan = TypefaceSpan("sans-serif-medium")
    private var fullText: CharSequence? = null
    /**
     * Collapsed limit applied by setContent; onMeasure reads the view's current limit through
     * getMaxLines() instead.
     */
    private val maxLines: Int = 2

    /**
     * With span clicks ignored every view click is forwarded; otherwise a pending skipNextClick,
     * set by the label's span, swallows one view click and the next one is forwarded again.
     */
    private val internalClickListener: OnClickListener = OnClickListener { view ->
        if (mIgnoreSpanClickEvent) {
            clickListener?.onClick(view)
        } else {
            if (skipNextClick) {
                skipNextClick = false
                return@OnClickListener
            }
            clickListener?.onClick(view)
        }
    }
    private var skipNextClick: Boolean = false
    private var expandEnabled: Boolean = true
    var expandCallback: (() -> Unit)? = null
    var mIgnoreSpanClickEvent: Boolean = false

    private val expandSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            // 忽略span点击事件时不响应
            if (mIgnoreSpanClickEvent) {
                return
            }
            movementMethod = LinkMovementMethod.getInstance()
            // Unlimited lines keep onMeasure's overflow check false, so the restored full text
            // stays untruncated.
            setMaxLines(Int.MAX_VALUE)
            setText(fullText)
            skipNextClick = true
            expandCallback?.invoke()
            Analytics.reportClick("106008")
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // A transparent highlight and no underline keep the label looking like plain colored
            // text when pressed.
            setHighlightColor(Color.TRANSPARENT)
            ds.isUnderlineText = false
        }
    }

    init {
        movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * The base view always gets the internal wrapper, even for null, and the given listener is
     * only reached through it.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        clickListener = l
        super.setOnClickListener(internalClickListener)
    }

    fun setContent(content: CharSequence, expand: Boolean) {
        if (expand) {
            // 展开状态
            setMaxLines(Int.MAX_VALUE)
            setText(content)
        } else {
            // 收起状态
            setMaxLines(maxLines)
            setText(content)
        }
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        //默认有展开逻辑
        ellipsized = false
        super.setText(text, type)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (ellipsized) {
            return
        }
        fullText = getText()
        val lines: Int = getLineCount()
        if (lines > getMaxLines() && !TextUtils.isEmpty(getText())) {
            val lineEndIndex: Int = getLayout().getLineEnd(getMaxLines() - 1) // 最后一行结束
            val lastLineFirstIndex: Int = getLayout().getLineStart(getMaxLines() - 1) // 最后一行开始
            //检测是否为非正常截断，即：出现截断的位置以后没有多余的字符没了
            if (lineEndIndex >= getText().length) {
                return
            }
            val firstLine: CharSequence = getText().subSequence(0, lastLineFirstIndex)
            val expandSpanTextWidth: Float = paint.measureText(expandLabel)
            // 文本含换行时，最后一行只截取到它的最后一个非换行字符
            val lastContentIndex: Int = lastNonLineBreakIndex(getText().subSequence(0, lineEndIndex))
            var lastLine: CharSequence
            if (lastContentIndex != -1) {
                // Example with limit 2: for "ab\ncd\nef" the last allowed line spans 3..6, and the
                // last non-newline character before 6 is 'd' at 4, so lastLine becomes "cd". If
                // that character lies before the line start, the line holds only line breaks and
                // is emptied.
                if (lastLineFirstIndex <= lastContentIndex + 1) {
                    lastLine = getText().subSequence(lastLineFirstIndex, lastContentIndex + 1)
                } else {
                    lastLine = ""
                }
            } else {
                lastLine = getText().subSequence(
                    lastLineFirstIndex,
                    lineEndIndex
                )
            }
            val lastLineContentIndex = lastNonLineBreakIndex(lastLine)
            if (lastLineContentIndex >= 0) {
                lastLine = lastLine.subSequence(0, lastLineContentIndex + 1)
            }
            // The width left for the last line is the content width minus the label width, so the
            // shortened line plus the label fit on one line.
            val lastLineShortened: CharSequence = TextUtils.ellipsize(
                lastLine, paint, (measuredWidth - getPaddingLeft() - getPaddingRight()) - expandSpanTextWidth,
                TextUtils.TruncateAt.END
            )
            val isCommonDot: Boolean = !lastLineShortened.contains("…")
            spannableBuilder.clear()
            spannableBuilder.append(firstLine).append(lastLineShortened).append(if (isCommonDot) ellipsisExpandLabel else expandLabel)
            spannableBuilder.setSpan(
                expandSpan,
                spannableBuilder.length - expandLabel.length,
                spannableBuilder.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannableBuilder.setSpan(
                expandColorSpan,
                spannableBuilder.length - expandLabel.length,
                spannableBuilder.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            spannableBuilder.setSpan(
                expandTypefaceSpan,
                spannableBuilder.length - expandLabel.length,
                spannableBuilder.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
            movementMethod = LinkMovementMethod.getInstance()
            // setText resets ellipsized, so the flag must be set after it; otherwise the next
            // measure would truncate the already built text again.
            setText(spannableBuilder)
            ellipsized = true
        }
    }

    /**
     * 文本含换行时返回最后一个非换行字符的下标，否则返回 -1
     */
    private fun lastNonLineBreakIndex(text: CharSequence): Int {
        if (!text.contains("\n")) {
            return -1
        }
        // With only line breaks, lastChar is the Int -1, which equals no Char, so indexOfLast
        // returns -1; otherwise the result is the index of the last non-newline character.
        val lastChar: Any = text.lastOrNull { it != '\n' } ?: -1
        return text.indexOfLast { lastChar == it }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Exceptions thrown by the base touch handling are printed, and the event counts as
        // consumed.
        return try {
            super.onTouchEvent(event)
        } catch (ex: Exception) {
            ex.printStackTrace()
            true
        }
    }
}
