/*
 * Base for dialog fragments configured through overridable properties. onCreate applies the theme.
 * onCreateView prepares the dialog window (transparent background, optional full screen and dim,
 * no title, cancel and back-key rules) before inflating layoutId, and onViewCreated calls
 * initView. onStart sets gravity, size, animation and blur. dismiss goes through
 * dismissAllowingStateLoss, and onDismiss runs a stored callback before clearing it.
 */
package com.melnodex.business.common.view.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.melnodex.zhuiju.R
import unnamed.BlurUtils
import unnamed.ScreenUtils

abstract class BaseDialogFragment : DialogFragment() {

    private var onDismissCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, themeStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.let {
            if (isFullScreen) ScreenUtils.setFullScreen(it.window)

            // Always ensure background is transparent
            it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // Only set dim if explicitly overridden from default (0.6f)
            if (dimAmount != 0.6f) it.window?.setDimAmount(dimAmount)

            // requestWindowFeature must run before the dialog's content is set, which
            // DialogFragment does only after this view is returned.
            it.requestWindowFeature(Window.FEATURE_NO_TITLE)
            it.setCanceledOnTouchOutside(isCanceledOnTouchOutside)
            it.setCancelable(isDialogCancelable)
            // If isBackKeyHandled is false, the listener returns true for the back key, consuming
            // it; other keys return false and keep their default handling.
            if (!isBackKeyHandled)
                it.setOnKeyListener { dialogInterface, keyCode, _ -> isBackKey(dialogInterface, keyCode) }
        }
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onStart() {
        super.onStart()
        try {
            // Applied each time the fragment starts, once the dialog window exists; any exception
            // is printed so that starting never fails here.
            dialog?.window?.let {
                it.setGravity(gravity)
                val layoutParams = it.attributes
                // The height is written both through attributes and through setLayout.
                layoutParams?.height = height
                it.attributes = layoutParams
                it.setLayout(width, height)
                // -1 opts out of window animations; the default is AnimBottom.
                if (animationStyle != -1) {
                    it.setWindowAnimations(animationStyle)
                }
                // isBlurSkipped bypasses the blur call entirely, while isBlurEnabled and
                // isBlurDimmed are only passed through to it.
                if (!isBlurSkipped)
                    BlurUtils.applyBlur(it, isBlurEnabled, isBlurDimmed)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    open val themeStyle: Int
        get() = R.style.ActionSheetDialogStyle

    protected open val isFullScreen: Boolean
        get() = false

    /**
     * If true, [BlurUtils.applyBlur] is not called when the dialog starts.
     * Default is false.
     */
    open val isBlurSkipped: Boolean
        get() = false

    /**
     * Passed to [BlurUtils.applyBlur] as its last argument.
     * Default is false.
     */
    open val isBlurDimmed: Boolean
        get() = false

    open val dimAmount: Float
        get() = 0.6f

    open val height: Int
        get() = ViewGroup.LayoutParams.MATCH_PARENT

    open val width: Int
        get() = ViewGroup.LayoutParams.MATCH_PARENT

    open val gravity: Int
        get() = Gravity.CENTER

    open val isCanceledOnTouchOutside: Boolean
        get() = true

    open val isDialogCancelable: Boolean
        get() = true

    /**
     * If false, the back key is consumed and does not dismiss the dialog.
     *
     * @return boolean
     */
    open val isBackKeyHandled: Boolean
        get() = true

    open val animationStyle: Int
        get() = R.style.AnimBottom

    /**
     * Passed to [BlurUtils.applyBlur] together with the window.
     * Default is true.
     */
    open val isBlurEnabled: Boolean
        get() = true

    abstract val layoutId: Int

    override fun dismiss() {
        // Ensure dismissing is safe
        try {
            // Allowing state loss avoids the exception a normal dismiss raises after the host has
            // saved its state.
            super.dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The callback is cleared after one run, so it cannot fire again on a later dismiss.
        onDismissCallback?.invoke()
        onDismissCallback = null
        super.onDismiss(dialog)
    }

    companion object {
        private fun isBackKey(dialog: DialogInterface, keyCode: Int): Boolean {
            return keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    abstract fun initView()
}
