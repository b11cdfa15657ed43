/*
 * Shows a draggable floating badge with the remaining free time, driven by the remaining-time
 * LiveData of FreeTimeManager. Each non-zero value shows the view and formats the time into
 * tv_bottom_desc. The first such value also starts a pulse on iv_bg, restores the saved position
 * and logs an event. A value of 0 hides the view and cancels the pulse. Drag moves are saved as an
 * "x|y" string in SpUtils, and restoreFloatPosition puts that string back onto ll_free_time,
 * falling back to a 90dp bottom margin in display mode 0.
 */
package com.melnodex.business.main.view.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.ComponentActivity

import com.melnodex.business.main.manager.FreeTimeManager
import com.melnodex.common.view.widget.DragFloatView
import com.melnodex.zhuiju.R

import unnamed.AnimationHelper
import unnamed.Analytics
import unnamed.DateUtils
import unnamed.DensityUtils
import unnamed.SpUtils
import unnamed.StringUtils
import unnamed.ViewIds

class FreeTimeFloatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : DragFloatView(
    context,
    attrs,
    defStyleAttr
), DragFloatView.OnDragMoveCallback {
    /**
     * Read from styleable index 0, defaulting to 0; only mode 0 gets the bottom-margin fallback
     * when no position has been saved.
     */
    private var displayMode = 0
    private var pulseAnimator: ObjectAnimator? = null
    /**
     * Never reset, so the pulse start, position restore and analytics event run at most once per
     * view, even after a 0 value has cancelled the animator.
     */
    private var animationStarted = false

    init {
        val typedArray =
            context.obtainStyledAttributes(attrs, ViewIds.styleable.FreeTimeFloatView)
        displayMode = typedArray.getInt(0, 0)
        typedArray.recycle()
        initView()
    }

    /**
     * 初始化视图
     */
    fun initView() {
        inflate(getContext(), R.layout.k7, this)
        restoreFloatPosition()
        findViewById<LinearLayout>(ViewIds.Id.ll_free_time).setOnClickListener { view -> onFloatClick(view) }
        val context = getContext()
        var componentActivity: ComponentActivity? = null
        // Updates are observed only when the host context is a ComponentActivity; with any other
        // context nothing makes the view visible again after the posted hide.
        if (context is ComponentActivity) {
            componentActivity = context
        }
        if (componentActivity != null) {
            FreeTimeManager.getInstance().remainingLiveData
                .observe(componentActivity) { t: Int? -> this.updateTimeDisplay(t) }
        }
        setOnDragMoveCallback(this)
        // Queued instead of run at once, so the view is hidden on a later main-thread message,
        // after construction has finished.
        post(Runnable { this.hideView() })
    }

    /**
     * 更新剩余时间+动画显示
     */
    private fun updateTimeDisplay(remaining: Int?) {
        if (remaining == null || remaining != 0) {
            setVisibility(VISIBLE)
            val textView = findViewById<TextView>(ViewIds.Id.tv_bottom_desc)
            textView.setText(DateUtils.formatTime(remaining!!))

            // The animator is built once and reused, so later updates change only the text.
            if (pulseAnimator == null) {
                pulseAnimator = AnimationHelper.createShakeAnimator(
                    findViewById<ImageView>(ViewIds.Id.iv_bg),
                    0.8f, 1.0f, 4.0f, 2000
                )
            }
            if (pulseAnimator != null &&
                !pulseAnimator!!.isStarted &&
                !animationStarted
            ) {
                if (pulseAnimator != null) {
                    pulseAnimator!!.start()
                }
                animationStarted = true
                // Runs after setVisibility(VISIBLE) because restoreFloatPosition returns early
                // while the view is not visible.
                this.restoreFloatPosition()
                Analytics.trackEvent("107003")
            }
        } else {
            setVisibility(GONE)
            val imageView = findViewById<ImageView>(ViewIds.Id.iv_bg)
            if (imageView != null) {
                imageView.clearAnimation()
            }
            if (pulseAnimator != null) {
                pulseAnimator!!.cancel()
            }
        }
    }

    private fun hideView() {
        setVisibility(GONE)
    }

    /**
     * 拖拽位置监听
     */
    override fun onDragMove(x: Float, y: Float) {
        // Saved as x and y joined by "|", e.g. 120.5 and 340.0 give "120.5|340.0", the format that
        // restoreFloatPosition splits.
        SpUtils.putString("key_home_cash_float_view_location", x.toString() + "|" + y)
    }

    /**
     * 设置底部边距（ 首页的 底部margin的布局 ）
     */
    private fun applyBottomMargin() {
        val layoutParams =
            findViewById<LinearLayout>(ViewIds.Id.ll_free_time).getLayoutParams()
        if (layoutParams != null) {
            (layoutParams as RelativeLayout.LayoutParams).bottomMargin = DensityUtils.dp2px(90)
            return
        }
        throw NullPointerException("null cannot be cast to non-null type android.widget.RelativeLayout.LayoutParams")
    }

    /**
     * 恢复悬浮位置
     */
    fun restoreFloatPosition() {
        if (getVisibility() != VISIBLE) {
            return
        }
        val location = SpUtils.getString("key_home_cash_float_view_location", "")
        // A saved location takes priority over the margin fallback, and a value that splits into
        // fewer than two parts applies nothing. Example: "120.5|340.0" splits into two parts and
        // calls applyPosition(120.5f, 340.0f).
        if (!location.isNullOrEmpty()) {
            val split = location.split("|")
            if (split.size > 1) {
                applyPosition(
                    StringUtils.toFloat(split[0]),
                    StringUtils.toFloat(split[1])
                )
            }
        } else if (displayMode == 0) {
            applyBottomMargin()
        }
    }

    /**
     * 应用位置
     */
    private fun applyPosition(x: Float, y: Float) {
        val freeTimeView = findViewById<LinearLayout?>(ViewIds.Id.ll_free_time)
        if (freeTimeView != null) {
            // Posted so that setX and setY run on a later main-thread message, after the child's
            // pending layout.
            freeTimeView.post(Runnable { this.moveFloatTo(x, y) })
        }
    }

    /**
     * 移动悬浮窗口到指定位置
     */
    private fun moveFloatTo(x: Float, y: Float) {
        findViewById<LinearLayout>(ViewIds.Id.ll_free_time).setX(x)
        findViewById<LinearLayout>(ViewIds.Id.ll_free_time).setY(y)
    }

    /**
     * Exposes ll_free_time, the same child that restoreFloatPosition and moveFloatTo position, as
     * the view the base class works with.
     */
    override val floatView: View
        /**
         * 获取悬浮窗口视图
         */
        get() = findViewById<LinearLayout>(ViewIds.Id.ll_free_time)

    private fun onFloatClick(view: View) {
    }
}
