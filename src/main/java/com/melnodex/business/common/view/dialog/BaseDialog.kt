/*
 * Base for plain dialogs whose layout and window setup come from overridable getters. The
 * constructor sets the layout when its id is nonzero, then applies size, dim, animation, full
 * screen, gravity and cancel behaviour before the dialog is shown. onCreate then calls initView,
 * initData and initListeners in that order. show, dismiss and the loading-dialog helpers return
 * early when the context is an activity that is finishing or destroyed, and they print exceptions
 * rather than rethrow them. One LoadingDialog reference is held, so a second request while it
 * shows is ignored.
 */
package com.melnodex.business.common.view.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import com.melnodex.zhuiju.R
import unnamed.ScreenUtils

/**
 * Base dialog that applies its window settings from overridable properties
 * and skips show/dismiss while the owning activity is finishing.
 */
abstract class BaseDialog(context: Context, themeResId: Int = R.style.ActionSheetDialogStyle) :
    Dialog(context, themeResId) {

    private var loadingDialog: LoadingDialog? = null

    init {
        // This runs from the constructor, so the overridden getters are read before onCreate. A
        // layout id of 0 leaves the content to be set later.
        if (getLayoutId() != 0) setContentView(getLayoutId())
        initWindow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initData()
        initListeners()
    }

    private fun initWindow() {
        window?.let { win ->
            if (isSizeApplied()) {
                val params = win.attributes
                params.width = getWidth()
                params.height = getHeight()
                win.attributes = params
            }

            // 0.6 is treated as the default, so the window's own dim is left alone unless a
            // subclass returns another value.
            if (getDimAmount() != 0.6f) {
                win.setDimAmount(getDimAmount())
            }
            // Both conditions must hold: animation is enabled and the style is not -1.
            if (isAnimationEnabled() && getAnimationStyle() != -1) {
                win.setWindowAnimations(getAnimationStyle())
            }
            if (isBlurEnabled()) {
                ScreenUtils.setFullScreen(win);
            }

            win.setGravity(getGravity())
        }
        setCanceledOnTouchOutside(isCanceledOnTouchOutside())
        setCancelable(isCancelable())
        // With the key listener off, back presses are consumed because the listener returns true
        // for KEYCODE_BACK, so the dialog stays open; other keys pass through.
        if (!isKeyListenerEnabled()) setOnKeyListener { dialogInterface, keyCode, _ ->
            isBackKey(
                dialogInterface,
                keyCode
            )
        }
    }

    open fun getAnimationStyle(): Int
        = R.style.AnimBottom

    abstract fun getLayoutId(): Int

    abstract fun initView()

    open fun getHeight(): Int
        = ViewGroup.LayoutParams.MATCH_PARENT

    open fun getWidth(): Int
        = ViewGroup.LayoutParams.MATCH_PARENT

    open fun isCanceledOnTouchOutside(): Boolean
        = true

    open fun isCancelable(): Boolean
        = true

    open fun initData() {}

    open fun initListeners() {}

    open fun isSizeApplied(): Boolean
        = true

    open fun isAnimationEnabled(): Boolean
        = false

    open fun getDimAmount(): Float
        = 0.6f

    open fun getGravity(): Int
        = Gravity.CENTER

    open fun isKeyListenerEnabled(): Boolean
        = true

    /**
     * If true, [ScreenUtils.setFullScreen] is applied to the window.
     * Default is false.
     */
    open fun isBlurEnabled(): Boolean
        = false

    /**
     * Safe display to prevent crashes if Activity contexts vanish.
     */
    override fun show() {
        val ctx = context
        if (ctx is Activity && (ctx.isDestroyed || ctx.isFinishing)) return
        try {
            super.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun dismiss() {
        val ctx = context
        if (ctx is Activity && (ctx.isDestroyed || ctx.isFinishing)) return
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows a [LoadingDialog] unless one is already showing.
     */
    protected fun showLoadingDialog(cancelable: Boolean = true) {
        val ctx = context
        if (ctx is Activity && (ctx.isDestroyed || ctx.isFinishing)) return
        try {
            // Prevents stacking: a dialog that is already showing is kept, otherwise a new one
            // replaces any stale reference.
            if (loadingDialog?.isShowing == true) return
            loadingDialog = LoadingDialog(ctx).apply {
                setCancelable(cancelable)
                show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    protected fun dismissLoadingDialog() {
        val ctx = context
        if (ctx is Activity && (ctx.isDestroyed || ctx.isFinishing)) return
        try {
            if (loadingDialog?.isShowing == true) {
                loadingDialog?.dismiss()
            }
            // Cleared even if it was not showing, so the next showLoadingDialog builds a fresh
            // one.
            loadingDialog = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private fun isBackKey(dialog: DialogInterface, keyCode: Int): Boolean = keyCode == KeyEvent.KEYCODE_BACK
    }
}
