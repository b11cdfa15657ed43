package com.melnodex.common.view.widget

interface TextListeners {
    /**
     * Parameter order matches TextWatcher.onTextChanged: s, start, before, count.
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
