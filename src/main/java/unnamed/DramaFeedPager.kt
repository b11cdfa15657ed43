/*
 * Hosts the SDK's plain draw feed as a pager and tracks only whether a video is playing. As in the
 * recommend pager, it creates the widget at once or after the SDK start listener reports success,
 * then defers a fragment replace into its own layout. Page resume and pause pass visibility to the
 * widget fragment and open and close a log page session.
 */
package unnamed

import androidx.fragment.app.FragmentActivity
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.DPWidgetDrawParams
import com.bytedance.sdk.dp.IDPDrawListener
import com.bytedance.sdk.dp.IDPWidget
import com.melnodex.business.main.view.pager.BasePager
import com.melnodex.zhuiju.R
import com.xm.xmlog.XMLogAgent
import unnamed.DensityUtils.px2dp
import unnamed.ScreenUtils.getStatusBarHeight

/**
 * @desc: 穿山甲信息流
 */
class DramaFeedPager(context: FragmentActivity) : BasePager(context) {
    private var widget: IDPWidget? = null
    private var playing = false

    fun isPlaying() = playing

    fun setPlaying(playing: Boolean) {
        this.playing = playing
    }

    /**
     * The layout is inflated before createWidget because showWidget replaces into a container of
     * it.
     */
    init {
        inflate(context, R.layout.e8, this)
        if (SdkInitializer.isSdkStarted()) {
            createWidget(context)
        } else {
            SdkInitializer.addStartListener { isStart, errorCode ->
                onPlatformReady(context, isStart, errorCode)
            }
        }
    }

    /**
     * 平台启动完成
     */
    private fun onPlatformReady(
        context: FragmentActivity,
        isStart: Boolean,
        errorCode: String?,
    ) {
        // A failed start leaves widget null, so refresh and visibility calls then do nothing.
        if (isStart) {
            createWidget(context)
        }
    }

    private fun createWidget(context: FragmentActivity) {
        val params: DPWidgetDrawParams = DPWidgetDrawParams.obtain().run {
            adOffset(0)
            drawContentType(1)
            hideClose(true, null) // 是否隐藏关闭按钮和关闭 icon
            titleTopMargin(px2dp(getStatusBarHeight(context))) // 标题距离顶部的距离
            // Play and continue set playing to true; pause, completion and over set it to false.
            listener(object : IDPDrawListener() {
                override fun onDPVideoPlay(map: Map<String, Any>?) {
                    super.onDPVideoPlay(map)
                    setPlaying(true)
                }

                override fun onDPVideoPause(map: Map<String, Any>?) {
                    super.onDPVideoPause(map)
                    setPlaying(false)
                }

                override fun onDPVideoContinue(map: Map<String, Any>?) {
                    super.onDPVideoContinue(map)
                    setPlaying(true)
                }

                override fun onDPVideoCompletion(map: Map<String, Any>?) {
                    super.onDPVideoCompletion(map)
                    setPlaying(false)
                }

                override fun onDPVideoOver(map: Map<String, Any>?) {
                    super.onDPVideoOver(map)
                    setPlaying(false)
                }
            })
        }
        widget = DPSdk.factory().createDraw(params)
        widget?.let {
            // Deferred 100 ms through this view, so the transaction runs on the main thread after
            // construction.
            postDelayed({
                showWidget(context, it)
            }, 100L)
        }
    }

    private fun showWidget(context: FragmentActivity, widget: IDPWidget) {
        context.supportFragmentManager.run {
            beginTransaction()
                .replace(R.id.ed, widget.fragment)
                .commitAllowingStateLoss()
        }
    }

    override fun onRefresh() {
        super.onRefresh()
        // Does nothing until the widget exists.
        widget?.refresh()
    }

    override fun onPageResume(state: Boolean) {
        super.onPageResume(state)
        // The same page id is passed on resume and on pause, so the two calls bracket one visible
        // period.
        XMLogAgent.onResume("10001")
        widget?.fragment?.userVisibleHint = true
    }

    override fun onPagePause(state: Boolean) {
        super.onPagePause(state)
        XMLogAgent.onPause("10001")
        widget?.fragment?.userVisibleHint = false
    }
}
