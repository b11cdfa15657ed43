/*
 * Lays out a native ad from a TopOn material in a layout that a subclass chooses, and records each
 * filled view in one shared ATNativePrepareInfo. The constructor inflates the layout and hides
 * this view. bindMaterial then finds the child views by id and fills or hides each one. It sizes
 * the media container from the material's size and the subclass's fixed width, height and margin,
 * then registers the clickable views. Subclasses supply only the layout id and those three sizes,
 * and the close view is found only while binding, so countdown updates do nothing before
 * bindMaterial runs.
 */
package com.melnodex.business.ad.view.renderview

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.anythink.nativead.api.ATNativeAdView
import com.anythink.nativead.api.ATNativeImageView
import com.anythink.nativead.api.ATNativeMaterial
import com.anythink.nativead.api.ATNativePrepareExInfo
import com.anythink.nativead.api.ATNativePrepareInfo
import com.melnodex.business.ad.view.CountAdCloseView
import com.melnodex.zhuiju.R

/**
 * TopOn Native广告模板
 */
abstract class BaseAdMaterialView : ATNativeAdView {
    /**
     * Looked up once by id at construction; it stays null if the layout has no view with that id.
     */
    var renderView: View? = null
    /**
     * Set by each bindMaterial call, then read by updateCloseCountdown and registered as the close
     * view.
     */
    private var closeView: View? = null

    /**
     * Read during bindMaterial, so set it before binding; false hides the description even when
     * the material has one.
     */
    private var showDesBar = true

    /**
     * One instance per view, reused by every bindMaterial call; because it is created as
     * ATNativePrepareExInfo, the creative-click check at the end of bindMaterial always passes.
     */
    val nativePrepareInfo: ATNativePrepareInfo by lazy { ATNativePrepareExInfo() }

    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * Zero means no fixed width, so bindMaterial uses the screen width minus getHorizontalMargin
     * instead.
     */
    abstract fun getFixedWidth(): Int

    /**
     * Zero means no fixed height, so media that is not wider than tall gets its height from the
     * width and aspect ratio.
     */
    abstract fun getFixedHeight(): Int

    /**
     * 获取左右边距
     */
    abstract fun getHorizontalMargin(): Int

    fun isShowDesBar(): Boolean {
        return showDesBar
    }

    fun setShowDesBar(showDesBar: Boolean) {
        this.showDesBar = showDesBar
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // A zero layout id falls back to the default layout.
        var resId = getLayoutId()
        if (resId == 0) {
            resId = R.layout.ac
        }
        // Inflated with this view as parent, so the children can be found by id afterwards.
        inflate(context, resId, this)
        renderView = findViewById(R.id.ky)
        // Starts hidden; bindMaterial only changes the children's visibility, never this view's.
        this.visibility = GONE
    }

    /**
     * Works only after bindMaterial has found the close view, and only if that view is a
     * CountAdCloseView.
     */
    fun updateCloseCountdown(time: Int) {
        (closeView as? CountAdCloseView)?.setCount(time)
    }

    /**
     * 适配素材
     */
    fun bindMaterial(nativeMaterial: ATNativeMaterial?) {
        // A null material leaves every view and the prepare info unchanged.
        nativeMaterial?.run {
            val titleView = findViewById<TextView>(R.id.jx)
            val subTitleView = findViewById<TextView>(R.id.js)
            val callToActionView = findViewById<TextView>(R.id.jp)
            val sourceView = findViewById<TextView>(R.id.jt)
            //广告图标容器
            val adIconContainer = findViewById<FrameLayout>(R.id.ju)
            //媒介容器
            val mainImageContainer = findViewById<FrameLayout>(R.id.jr)
            val adLogoView = findViewById<ATNativeImageView>(R.id.jw)
            // Kept in the field, not a local, so updateCloseCountdown can reach it later.
            closeView = findViewById(R.id.jq)

            // Gathers the views that get filled; the title, source and logo are never added.
            val clickViewList: MutableList<View> = ArrayList()
            //标题
            titleView?.run {
                title.let {
                    // The title text is set as it comes, even when empty, but the title view is
                    // neither registered nor made clickable.
                    visibility = if (it.isNullOrEmpty()) GONE else VISIBLE
                    text = it
                }
            }
            //描述
            subTitleView?.run {
                // Shown only when the text is non-empty and showDesBar is true; otherwise it is
                // hidden and not registered.
                descriptionText.let { text ->
                    if (!TextUtils.isEmpty(text) && isShowDesBar()) {
                        subTitleView.text = text
                        nativePrepareInfo.setDescView(subTitleView)
                        clickViewList.add(subTitleView)
                        visibility = VISIBLE
                    } else {
                        visibility = GONE
                    }
                }
            }
            //广告图标
            adIconContainer?.run {
                // Clears the icon from an earlier bind before adding a new one.
                removeAllViews()
                //拿到广告View
                val iconView = adIconView
                //拿到广告图片的URL
                val iconUrl = iconImageUrl
                //创建ImageView
                val adIconImageView = ATNativeImageView(adIconContainer.context)
                // A ready-made icon view from the material takes priority over an icon URL.
                if (null != iconView) {
                    adIconContainer.addView(iconView)
                    nativePrepareInfo.setIconView(iconView)
                    clickViewList.add(iconView)
                    visibility = VISIBLE
                } else if (!TextUtils.isEmpty(iconUrl)) {
                    //设置数据到ATNativeImageView
                    adIconContainer.addView(adIconImageView)
                    adIconImageView.setImage(iconUrl)
                    nativePrepareInfo.setIconView(adIconImageView)
                    clickViewList.add(adIconImageView)
                    visibility = VISIBLE
                } else {
                    // INVISIBLE rather than GONE, so the icon's space stays in the layout.
                    visibility = INVISIBLE
                }
            }
            //广告来源平台LOGO
            adLogoView?.run {
                val adChoiceIconUrl = adChoiceIconUrl
                val logoBitmap = adLogo
                // A URL takes priority over the bitmap, and only the URL path registers this view
                // as the ad logo.
                if (!TextUtils.isEmpty(adChoiceIconUrl)) {
                    adLogoView.setImage(adChoiceIconUrl)
                    nativePrepareInfo.setAdLogoView(adLogoView)
                    visibility = VISIBLE
                } else if (null != logoBitmap) {
                    adLogoView.setImageBitmap(logoBitmap)
                    visibility = VISIBLE
                } else {
                    // Clears any earlier bitmap so a reused view shows no stale logo.
                    adLogoView.setImageBitmap(null)
                    visibility = GONE
                }
            }
            //跳转链接
            callToActionView?.run {
                val callToActionText = callToActionText
                if (!TextUtils.isEmpty(callToActionText)) {
                    callToActionView.text = callToActionText
                    nativePrepareInfo.setCtaView(callToActionView)
                    clickViewList.add(callToActionView)
                    visibility = VISIBLE
                } else {
                    visibility = GONE
                }
            }
            // 视频或大图
            mainImageContainer?.run {
                //拿到广告视频View对象
                val videoView = getAdMediaView(mainImageContainer)
                //拿到广告视频或图片的宽、高
                val height = mainImageHeight
                val width = mainImageWidth
                //媒介容器固定宽度
                var containerViewWidth = getFixedWidth()
                //媒介容器固定高度
                val containerViewHeight = getFixedHeight()
                //未指定宽度时以屏幕宽度减去左右边距为准
                if (containerViewWidth == 0) {
                    // For example, a 1080px screen with a 32px margin gives a 1048px width.
                    containerViewWidth =
                        mainImageContainer.context.resources.displayMetrics.widthPixels - getHorizontalMargin()
                }

                //横版素材以宽为基准按比例计算高度，否则按固定高度或限定宽度缩放
                var layoutParams: FrameLayout.LayoutParams
                // Only media that is strictly wider than tall takes this branch; square, portrait
                // and unknown sizes go to the else branch.
                if (width > 0 && height > 0 && width > height) {
                    // For example, 1280x720 media in a 1080px container gives 720*1080/1280 =
                    // 607.5, truncated to 607.
                    val containerHeight = (height * containerViewWidth * 1.0f / width).toInt()
                    layoutParams = FrameLayout.LayoutParams(containerViewWidth, containerHeight)
                    // Only this branch also resizes the container itself; the other branches size
                    // only the child.
                    mainImageContainer.layoutParams.height = containerHeight
                } else {
                    // With no fixed height, the width is capped at the material width and the
                    // height comes from the aspect ratio. An unknown size uses the fallback
                    // ratio. For example, 720x1280 material in 1080px gives 720x1280.
                    if (containerViewHeight == 0) {
                        containerViewWidth = if (width in 1 until containerViewWidth) width else containerViewWidth
                        val containerAspectRatio =
                            if (width > 0 && height > 0) width * 1.0f / height else 0.5859375f
                        layoutParams = FrameLayout.LayoutParams(
                            containerViewWidth,
                            (containerViewWidth * 1.0f / containerAspectRatio).toInt()
                        )
                    } else {
                        // With a fixed height, the width follows the material's ratio (the fallback
                        // ratio for an unknown size). For example, a 600px height and 720x1280
                        // material give 600*0.5625 = 337.
                        layoutParams = FrameLayout.LayoutParams(
                            (containerViewHeight * (if (width > 0 && height > 0) width * 1.0f / height else 0.5859375f)).toInt(),
                            containerViewHeight
                        )
                    }
                }
                // Centers the child when its size differs from the container's.
                layoutParams.gravity = Gravity.CENTER
                //拼接View到容器View中并设置数据
                mainImageContainer.removeAllViews()
                val imageUrl = mainImageUrl
                if (null != videoView) {
                    // A view that already has a parent cannot be added again, so it is detached
                    // first.
                    if (videoView.parent != null) {
                        (videoView.parent as ViewGroup).removeView(videoView)
                    }
                    videoView.layoutParams = layoutParams
                    mainImageContainer.addView(
                        videoView, layoutParams
                    )
                    // The video view is made clickable but, unlike the image, is not registered as
                    // the main image view.
                    clickViewList.add(videoView)
                    visibility = VISIBLE
                } else if (!TextUtils.isEmpty(imageUrl)) {
                    val imageView = ATNativeImageView(mainImageContainer.context)
                    imageView.setImage(imageUrl)
                    imageView.layoutParams = layoutParams
                    mainImageContainer.addView(imageView, layoutParams)
                    nativePrepareInfo.setMainImageView(imageView)
                    clickViewList.add(imageView)
                    visibility = VISIBLE
                } else {
                    mainImageContainer.removeAllViews()
                    visibility = GONE
                }
            }
            //广告来源
            sourceView?.run {
                val adFrom = adFrom
                if (!TextUtils.isEmpty(adFrom)) {
                    sourceView.text = adFrom
                    visibility = VISIBLE
                } else {
                    visibility = GONE
                }
                // Registered even when hidden, unlike the other text views.
                nativePrepareInfo.setAdFromView(sourceView)
            }

            // Passes the field as it stands, which is null when the layout has no close view.
            nativePrepareInfo.setCloseView(closeView)
            //注册可点击的控件
            nativePrepareInfo.setClickViewList(clickViewList)

            //设置创意点击区域
            if (nativePrepareInfo is ATNativePrepareExInfo) {
                // Only the call-to-action view counts as a creative click area; the list stays
                // empty when the layout lacks it.
                val creativeClickViewList: MutableList<View> = ArrayList()
                callToActionView?.let { creativeClickViewList.add(it) }
                (nativePrepareInfo as ATNativePrepareExInfo).setCreativeClickViewList(
                    creativeClickViewList
                )
            }
        }
    }
}
