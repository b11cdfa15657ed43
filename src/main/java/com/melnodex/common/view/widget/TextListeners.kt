/*
 * Contract for setting box count, box margin, bottom-line colors and height, and selected
 * background color, plus registering a nullable change listener.
 */
package com.melnodex.common.view.widget

interface TextListeners {
    fun setFigures(figures: Int)
    fun setVerCodeMargin(boxMargin: Int)
    fun setBottomSelectedColor(color: Int)
    fun setBottomNormalColor(color: Int)
    fun setSelectedBackgroundColor(color: Int)
    fun setBottomLineHeight(height: Int)
    fun setOnVerificationCodeChangedListener(textChangeListener: TextChangeListener?)

    /**
     * Callback that gets edits with TextWatcher-style start, before and count arguments, and also
     * has a setText hook.
     */
    interface TextChangeListener {
        fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        )

        fun setText(text: CharSequence)
    }
}
