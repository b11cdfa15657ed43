/*
 * Hosts the home tab: a ViewPager of theater pages with a MagicIndicator title strip above it,
 * plus sign and search icons and a VIP bottom banner. The constructor only inflates the layout.
 * The first onResume calls setupPages, which seeds one recommend page, wires the adapter and
 * navigator, activates index 0, then appends pages as tab data arrives. The tabs and pagers lists
 * stay index-aligned and are read by both the adapter and the navigator, while pagerMap maps a tab
 * label to its page so lifecycle calls reach only the page named by currentTag. Matching account
 * events from EventBus re-run refreshData.
 */
package com.melnodex.business.main.view.pager

import android.content.Context
import android.view.View
import android.view.ViewStub
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.melnodex.business.app.base.BaseActivity
import com.melnodex.business.dramacontent.common.bean.DramaTab
import com.melnodex.business.dramacontent.common.manager.DramaTabDataManager
import com.melnodex.business.main.view.viewpager.FixBugViewPager
import com.melnodex.business.sign.manager.SignManager
import com.melnodex.business.theater.view.pager.TheaterListPager
import com.melnodex.business.theater.view.pager.TheaterPager
import com.melnodex.business.theater.view.pager.TheaterSimplePager
import com.melnodex.common.adapter.HomePagerAdapter
import com.melnodex.common.view.magicindicator.MagicIndicator
import com.melnodex.common.view.magicindicator.ViewPagerHelper
import com.melnodex.zhuiju.R
import java.util.Observable
import java.util.Observer
import unnamed.Analytics
import unnamed.AccountEvent
import unnamed.AccountManager
import unnamed.ApiUrls
import unnamed.ColorTransitionPagerTitleView
import unnamed.CommonNavigator
import unnamed.CommonNavigatorAdapter
import unnamed.DensityUtils
import unnamed.DramaCallbacks
import unnamed.EventBus
import unnamed.FontManager
import unnamed.AnimationHelper
import unnamed.ClickUtils
import unnamed.IPagerIndicator
import unnamed.IPagerTitleView
import unnamed.LinePagerIndicator
import unnamed.PageNavigator
import unnamed.ParamProvider
import unnamed.ResUtils
import unnamed.SpUtils
import unnamed.UIUtil
import unnamed.ViewIds

/**
 * 首页Pager容器 - 使用ViewPager
 */
class HomePagerView @JvmOverloads constructor(
    val mContext: BaseActivity,
    pagerTag: String
) : BaseTabPager(
    mContext, pagerTag
), Observer {
    /**
     * Built in setupPages over the same pagers and tabs lists, so appending to those lists and
     * calling notifyDataSetChanged is how new pages appear.
     */
    private var homePagerAdapter: HomePagerAdapter? = null

    /**
     * Tracks whether this tab is currently shown; it is toggled by onVisible and onInvisible.
     */
    private var visible: Boolean
    /**
     * Created on first use in setupNavigator; the tab-load callback later notifies this same
     * instance, so the title strip grows with tabs.
     */
    private val commonNavigatorLazy by lazy { CommonNavigator(mContext) }

    /**
     * Label of the selected page. It stays null until selectTab finds a match, and until then the
     * containsKey checks in the lifecycle methods skip forwarding.
     */
    private var currentTag: String? = null
    /**
     * Keyed by tab label, so when two tabs share a label only the later page is reachable through
     * this map.
     */
    private val pagerMap: MutableMap<String, TheaterPager> = HashMap()

    /**
     * The entry at index i is the page for tabs[i]; both lists are always appended together.
     */
    private val pagers: MutableList<BasePager> = ArrayList()

    private val tabs: MutableList<DramaTab> = ArrayList()

    init {
        visible = false
        inflate(context, R.layout.bt, this)
    }

    private fun setupPages() {
        // All three collections are cleared first so they stay in step before the default page is
        // added.
        pagerMap.clear()
        pagers.clear()
        tabs.clear()

        tabs.add(DramaTab("推荐", "recommend"))//默认设个推荐栏目，等拉过来时候更新
        val theaterPager = TheaterSimplePager(mContext, tabs[0])//默认创建第一个推荐视图
        pagers.add(theaterPager)

        // The fallback key equals the label set just above, so selectTab(0) finds this page.
        pagerMap[tabs[0].label ?: "推荐"] = theaterPager

        homePagerAdapter = HomePagerAdapter(pagers, tabs)
        // With a limit of 1, the pager keeps one page on each side of the current one.
        findViewById<FixBugViewPager>(ViewIds.Id.viewPager)?.setOffscreenPageLimit(1)
        findViewById<FixBugViewPager>(ViewIds.Id.viewPager)?.setAdapter(homePagerAdapter)
        findViewById<FixBugViewPager>(ViewIds.Id.viewPager)?.setCurrentItem(0)

        // The page-change listener is bound inside setupNavigator, after setCurrentItem(0) above,
        // so the first page is activated here by a direct selectTab(0) call.
        setupNavigator()
        selectTab(0)

        // Loaded tabs are appended after the default tab, so index 0 stays the recommend page. A
        // null or empty list, or onError, leaves only that page.
        DramaTabDataManager.instance.loadTabs(object : DramaCallbacks.TabCallback {
            override fun onTabsLoaded(list: MutableList<DramaTab>?) {
                if (!list.isNullOrEmpty()) {
                    for (tab in list) {
                        tabs.add(tab)
                        val theaterListPager = TheaterListPager(mContext, tab)
                        pagers.add(theaterListPager)
                        // A tab whose label is null is keyed as an empty string.
                        pagerMap[tab.label ?: ""] = theaterListPager
                    }
                    // The title strip and the adapter both read the shared lists, so each is told
                    // to re-read them.
                    commonNavigatorLazy.notifyDataSetChanged()
                    homePagerAdapter?.notifyDataSetChanged()
                }
            }

            override fun onError(msg: String) {
            }
        })

        findViewById<ImageView>(ViewIds.Id.iv_sign)?.let {
            // Taps are debounced with an 800 ms window before the sign dialog opens.
            ClickUtils.setOnDebouncedClick(it, 800) {
                SignManager.getInstance().showSignDialog(mContext)
                Analytics.trackClick("108001")
            }
        }
        // The view event is logged only if the sign icon is visible at setup time.
        findViewById<ImageView>(ViewIds.Id.iv_sign)?.let {
            if (it.visibility == View.VISIBLE) {
                Analytics.trackView("108001")
            }
        }
        findViewById<ImageView>(ViewIds.Id.iv_search)?.let {
            ClickUtils.throttleClick(it) {
                PageNavigator.openSearch(mContext)
                Analytics.trackClick("100006")
            }
        }

        // Runs last, so the VIP banner is evaluated after the pages are in place.
        refreshData()
    }

    /**
     * Shows the banner only for a non-VIP account while the stored flag is still true, which is
     * its default. Otherwise it hides an already inflated banner and writes the flag as false, so
     * once hidden the banner stays hidden on later calls.
     */
    fun updateVipBanner() {
        // vip 开通banner
        if (!AccountManager.getInstance(mContext).isVip() && SpUtils.getBoolean(
                KEY_HOME_BOTTOM_BANNER_SHOW,
                true
            )
        ) {
            // The stub is inflated only the first time. After that the stub is replaced in the
            // hierarchy and the banner is found by its own id.
            if (findViewById<ConstraintLayout>(ViewIds.Id.vip_open_bottom_banner) == null) {
                findViewById<ViewStub>(ViewIds.Id.vs_vip_open).inflate()
            }
            // Each call creates and starts a new pulse animator on the banner text, running
            // between 0.9 and 1.0 with an 800 duration.
            AnimationHelper.createPulseAnimator(
                findViewById<TextView>(ViewIds.Id.txt_vip_open_banner),
                0.9f,
                1.0f,
                800
            ).start()
            findViewById<ConstraintLayout>(ViewIds.Id.vip_open_bottom_banner).setOnClickListener {
                onVipBannerClick(it)
            }
            findViewById<ImageView>(ViewIds.Id.img_vip_open_banner_close).setOnClickListener {
                onVipBannerCloseClick(it)
            }
            Analytics.trackView("200000")
        } else {
            findViewById<ConstraintLayout>(ViewIds.Id.vip_open_bottom_banner)?.let {
                it.visibility = GONE
                SpUtils.putBoolean(KEY_HOME_BOTTOM_BANNER_SHOW, false)
            }
        }
    }

    private fun onVipBannerClick(view: View) {
        Analytics.trackClick("200000")
        PageNavigator.openH5(mContext, ApiUrls.vipOpenUrl)
    }

    /**
     * Persisting the flag makes later updateVipBanner calls take the else branch.
     */
    private fun onVipBannerCloseClick(view: View) {
        findViewById<ConstraintLayout>(ViewIds.Id.vip_open_bottom_banner).visibility = GONE
        SpUtils.putBoolean(KEY_HOME_BOTTOM_BANNER_SHOW, false)
    }

    /**
     * Stops the refresh indicator of the current page when the host pauses.
     */
    override fun onPause() {
        super.onPause()
        if (pagerMap.containsKey(currentTag)) {
            pagerMap[currentTag]?.setRefreshing(false)
        }
    }

    override fun onResume() {
        super.onResume()
        // firstShow gates one-time setup, so pages are built and the observer is registered only
        // on the first resume, not at construction.
        if (firstShow) {
            firstShow = false
            setupPages()
            EventBus.getInstance().addObserver(this)
            Analytics.trackView("100001")
        }
    }

    /**
     * Visibility changes go only to the page named by currentTag; other pages get onHide when
     * selectTab leaves them.
     */
    override fun onVisible(fromPausePage: Boolean) {
        super.onVisible(fromPausePage)
        visible = true
        if (pagerMap.containsKey(currentTag)) {
            pagerMap[currentTag]?.onShow(fromPausePage)
        }
    }

    override fun onInvisible(toPausePage: Boolean) {
        super.onInvisible(toPausePage)
        visible = false
        if (pagerMap.containsKey(currentTag)) {
            pagerMap[currentTag]?.onHide(toPausePage)
        }
    }

    /**
     * Unregisters from EventBus and destroys every page, including those appended by the tab load.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getInstance().deleteObserver(this)
        for (pager in pagers) {
            pager.onDestroy()
        }
    }

    /**
     * Called at the end of setupPages and on matching account events, where it re-evaluates the
     * VIP banner.
     */
    override fun refreshData() {
        updateVipBanner()
        ParamProvider.isLoggedIn()
    }

    //------------------------------------------------cate-----------------------------------------------------------
    /**
     * 根据分类数据刷新顶部导航
     */
    private fun setupNavigator() {
        // The adapter reads tabs on each call, so the count and the titles follow the list after
        // notifyDataSetChanged.
        commonNavigatorLazy.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return tabs.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(mContext)
                simplePagerTitleView.text = tabs[index].label
                simplePagerTitleView.typeface = FontManager.getInstance().getSansSerifMediumFont()
                simplePagerTitleView.selectedSize = DensityUtils.sp2px(18f)
                simplePagerTitleView.normalSize = DensityUtils.sp2px(16f)
                simplePagerTitleView.normalColor = ResUtils.getColor(R.color.gv)
                simplePagerTitleView.selectedColor =
                    ResUtils.getColor(R.color.gu)
                // Tapping a title moves the ViewPager, and the bound page-change listener then
                // routes the change to selectTab.
                simplePagerTitleView.setOnClickListener {
                    findViewById<FixBugViewPager>(ViewIds.Id.viewPager)?.setCurrentItem(index)
                }
                return simplePagerTitleView
            }

            // Draws a fixed 16dp by 3dp line with 1.5dp corners. The same color is used at both
            // ends, so no color blend happens while sliding.
            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.setLineHeight(UIUtil.dip2px(context, 3).toFloat())
                indicator.setLineWidth(UIUtil.dip2px(context, 16).toFloat())
                indicator.roundRadius = UIUtil.dip2px(context, 1.5f).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(
                    ResUtils.getColor(R.color.gt),
                    ResUtils.getColor(R.color.gt)
                )
                return indicator
            }
        })
        findViewById<MagicIndicator>(ViewIds.Id.hot_theater_MagicIndicator)?.navigator = commonNavigatorLazy

        // Marks title 0 as selected to match setCurrentItem(0) in setupPages.
        findViewById<MagicIndicator>(ViewIds.Id.hot_theater_MagicIndicator)?.onPageSelected(0)
        ViewPagerHelper.bind(
            findViewById<MagicIndicator>(ViewIds.Id.hot_theater_MagicIndicator),
            findViewById<FixBugViewPager>(ViewIds.Id.viewPager),
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                // Every page change, from a swipe or a title tap, hides the old page and shows the
                // new one.
                override fun onPageSelected(position: Int) {
                    selectTab(position)
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
    }

    /**
     * The index must lie within tabs. Example: moving from 0 to a loaded tab labelled X calls
     * onHide(false) on the recommend page, then onResume and onShow(true) on the page for X, and
     * stores X in currentTag.
     */
    private fun selectTab(index: Int) {
        val tag = tabs[index].label
        if (pagerMap.containsKey(currentTag)) {
            pagerMap[currentTag]?.onHide(false)
        }
        if (pagerMap.containsKey(tag)) {
            val newPage = pagerMap[tag]
            if (newPage != null) {
                currentTag = tag
                newPage.onResume()//当前页面需要恢复
                newPage.onShow(true)
            }
        }
    }

    /**
     * Only an AccountEvent whose platform is one of the listed values triggers refreshData; every
     * other event is ignored.
     */
    override fun update(o: Observable, arg: Any?) {
        if (arg is AccountEvent) {
            val platform = arg.getPlatform()
            if (platform == 2
                || platform == 10
                || platform == 5
                || platform == 6
                || platform == 23
                || platform == 24
            ) {
                refreshData()
            }
        }
    }

    companion object {
        /**
         * Preference key for whether the bottom VIP banner may still be shown.
         */
        private const val KEY_HOME_BOTTOM_BANNER_SHOW = "key_home_bottom_vip_open_show"
    }
}
