/*
 * Builds a tab with a user card at the top (avatar, nickname, ID line and VIP banner) and, below
 * it, a two-page pager for the collect and history lists with a title indicator. The layout is
 * inflated at construction. Views, click handlers, the two child pages and the EventBus
 * subscription are wired only on the first onShow. After that, account events with certain
 * platform values redraw the card through refreshUserInfo. The selected page is tracked by its
 * label in currentLabel and pageMap, and onShow, onHide and visibility changes reach only that
 * page.
 */
package com.melnodex.business.main.view.pager

import android.content.Context
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager
import com.melnodex.business.app.base.BaseActivity
import com.melnodex.business.dramacontent.common.bean.DramaTab
import com.melnodex.business.image.ImageLoader
import com.melnodex.business.login.manager.VipMemberManager
import com.melnodex.business.main.view.viewpager.FixBugViewPager
import com.melnodex.business.mine.view.activity.SettingActivity
import com.melnodex.business.mine.view.pager.CollectTabView
import com.melnodex.business.mine.view.pager.HistoryTabView
import com.melnodex.business.mine.view.pager.MineRecyclerPager
import com.melnodex.common.adapter.HomePagerAdapter
import com.melnodex.common.view.magicindicator.MagicIndicator
import com.melnodex.common.view.magicindicator.ViewPagerHelper
import com.melnodex.zhuiju.R
import com.google.android.material.imageview.ShapeableImageView
import java.util.Observable
import java.util.Observer
import unnamed.AccountEvent
import unnamed.AccountManager
import unnamed.ActivityLauncher
import unnamed.Analytics
import unnamed.ApiUrls
import unnamed.ClickUtils
import unnamed.ColorTransitionPagerTitleView as ColorTitleView
import unnamed.CommonNavigator
import unnamed.DensityUtils
import unnamed.EventBus
import unnamed.FontManager
import unnamed.LinePagerIndicator as LineIndicator
import unnamed.CommonNavigatorAdapter as NavigatorAdapter
import unnamed.PageNavigator
import unnamed.ParamProvider
import unnamed.IPagerIndicator as PagerIndicator
import unnamed.IPagerTitleView as PagerTitleView
import unnamed.ResUtils
import unnamed.UIUtil as UiUtils
import unnamed.ViewIds

/**
 * Registered as a java.util.Observer on EventBus from the first onShow until onDestroy; update()
 * receives its notifications.
 */
class MinePager(val mContext: BaseActivity, pagerTag: String) : BaseTabPager(mContext, pagerTag), Observer {
    private var navigator: CommonNavigator? = null
    /**
     * Label of the page that currently receives lifecycle calls; it stays null until selectTab
     * first finds a page, so the lifecycle overrides below do nothing before the first show.
     */
    private var currentLabel: String? = null
    /**
     * Maps each tab label to its page; a lookup with a null currentLabel finds nothing.
     */
    private val pageMap: HashMap<String, MineRecyclerPager> = hashMapOf()
    /**
     * Kept in the same order as tabs, and both lists are handed to HomePagerAdapter; onDestroy
     * destroys every page in this list.
     */
    private var pageViews: ArrayList<BasePager> = ArrayList()
    private var adapter: HomePagerAdapter? = null
    private var tabs: ArrayList<DramaTab> = ArrayList()

    /**
     * Only inflates; the inflated views stay without handlers or pages until initViews runs on the
     * first onShow.
     */
    init {
        inflate(context, R.layout.cv, this)
    }

    /**
     * Runs once, from the first onShow. It builds the two tabs and their pages, sets up the pager,
     * the indicator and the click handlers, and then draws the user card.
     */
    private fun initViews() {
        tabs.add(DramaTab("追剧"))
        tabs.add(DramaTab("历史"))
        var tag = tabs[0].label ?: ""
        val collectTabView = CollectTabView(mContext, tag)
        pageViews.add(collectTabView)
        pageMap[tag] = collectTabView

        tag = tabs[1].label ?: ""
        val historyTabView = HistoryTabView(mContext, tag)
        pageViews.add(historyTabView)
        pageMap[tag] = historyTabView
        adapter = HomePagerAdapter(pageViews, tabs)


        // With exactly two pages, a limit of 2 keeps both pages alive while switching tabs.
        findViewById<FixBugViewPager>(ViewIds.Id.viewPager)?.offscreenPageLimit = 2
        findViewById<FixBugViewPager>(ViewIds.Id.viewPager)?.adapter = adapter
        findViewById<FixBugViewPager>(ViewIds.Id.viewPager)?.currentItem = 0
        initIndicator()
        // The page-change listener is bound only inside initIndicator and reports later changes,
        // so the first tab's page is started here directly.
        selectTab(0)
        findViewById<ConstraintLayout>(ViewIds.Id.cl_user)?.let {
            ClickUtils.throttleClick(it) {
                // The dialog opens only when not logged in or isVisitorLogin is true.
                // That is the same state in which refreshUserInfo shows "点击登录".
                if (ParamProvider.isLoggedIn() && !AccountManager.getInstance(mContext).isVisitorLogin) {
                    return@throttleClick
                }
                PageNavigator.showDefaultDialog(mContext)
            }
        }
        findViewById<ConstraintLayout>(ViewIds.Id.cl_vip)?.let {
            ClickUtils.throttleClick(it) {
                Analytics.reportClick("200001")
                PageNavigator.openH5(mContext, ApiUrls.vipOpenUrl)
            }
        }
        findViewById<ImageView>(ViewIds.Id.img_setting)?.let {
            ClickUtils.throttleClick(it) {
                ActivityLauncher.startActivity(mContext, SettingActivity::class.java)
            }
        }
        findViewById<ImageView>(ViewIds.Id.iv_customer_service)?.let {
            ClickUtils.throttleClick(it){
                PageNavigator.openH5(mContext, ApiUrls.customerServiceUrl)
            }
        }
        // Draws the card from the current account state; later redraws come from update().
        refreshUserInfo()
    }

    /**
     * Called on the first show and on matching account events. It reports a show on every call.
     * Until a login, no account data is read and a default guest card is drawn.
     */
    private fun refreshUserInfo() {
        Analytics.reportShow("200001")

        if (ParamProvider.isLoggedIn()) {
            ImageLoader.load(
                mContext,
                findViewById<ShapeableImageView>(ViewIds.Id.img_avatar),
                AccountManager.getInstance(mContext).getFigureUrl(), R.drawable.lo
            )
            findViewById<TextView>(ViewIds.Id.tv_nick_name).text = AccountManager.getInstance(mContext).nickname
            // When isVisitorLogin is true, the VIP badge is hidden and the ID line invites login.
            // Otherwise the invite code is shown as the ID.
            if (AccountManager.getInstance(mContext).isVisitorLogin) {
                findViewById<TextView>(ViewIds.Id.tv_ueer_id).text = "点击登录"
                findViewById<ImageView>(ViewIds.Id.img_vip_status).visibility = View.GONE
            } else {
                findViewById<ImageView>(ViewIds.Id.img_vip_status).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.Id.tv_ueer_id).text =
                    "ID:" + AccountManager.getInstance(mContext).getInviteCode()
            }
            // The banner has three states: isVip shows the renew label with vipValidDate;
            // otherwise a vipStatus of 2 shows the renew label with the expired text; any other
            // value shows the default unlock text. For example, isVip false with vipStatus 2 gives
            // "去续费" and "已过期".
            if (AccountManager.getInstance(mContext).isVip) {
                findViewById<ImageView>(ViewIds.Id.img_mine_vip_banner_desc).setImageResource(R.drawable.qd)
                findViewById<TextView>(ViewIds.Id.txt_mine_vip_banner_open).text = "去续费"
                findViewById<TextView>(ViewIds.Id.txt_mine_vip_banner_desc).text =
                    String.format("将于%s到期", AccountManager.getInstance(mContext).vipValidDate)
                findViewById<ImageView>(ViewIds.Id.img_vip_status).apply {
                    setImageResource(R.drawable.lt)
                }
            } else {
                if (AccountManager.getInstance(mContext).vipStatus == 2) {
                    findViewById<ImageView>(ViewIds.Id.img_mine_vip_banner_desc).setImageResource(R.drawable.qd)
                    findViewById<TextView>(ViewIds.Id.txt_mine_vip_banner_open).text = "去续费"
                    findViewById<TextView>(ViewIds.Id.txt_mine_vip_banner_desc).text = "已过期"
                } else {
                    findViewById<ImageView>(ViewIds.Id.img_mine_vip_banner_desc).setImageResource(R.drawable.qc)
                    findViewById<TextView>(ViewIds.Id.txt_mine_vip_banner_open).text = "去看看"
                    findViewById<TextView>(ViewIds.Id.txt_mine_vip_banner_desc).text = "解锁全部短剧"
                }
                findViewById<ImageView>(ViewIds.Id.img_vip_status).apply {
                    setImageResource(R.drawable.ls)
                }
            }
        } else {
            // Logged out, the card shows the default avatar and the same banner as a non-member.
            ImageLoader.load(mContext, findViewById<ShapeableImageView>(ViewIds.Id.img_avatar), R.drawable.lo)
            findViewById<TextView>(ViewIds.Id.tv_nick_name).text = "未登录"
            findViewById<TextView>(ViewIds.Id.tv_ueer_id).text = "点击登录"
            findViewById<ImageView>(ViewIds.Id.img_vip_status).visibility = View.GONE
            findViewById<ImageView>(ViewIds.Id.img_mine_vip_banner_desc).setImageResource(R.drawable.qc)
            findViewById<TextView>(ViewIds.Id.txt_mine_vip_banner_open).text = "去看看"
            findViewById<TextView>(ViewIds.Id.txt_mine_vip_banner_desc).text = "解锁全部短剧"
        }
    }

    /**
     * Builds the title strip from tabs. Titles and the line indicator are both shifted left by
     * 9dp, so the line stays under its title.
     */
    private fun initIndicator() {
        navigator = CommonNavigator(mContext)
        navigator?.adapter = object : NavigatorAdapter() {
            override fun getCount(): Int {
                return tabs.size
            }

            override fun getTitleView(context: Context, index: Int): PagerTitleView {
                val mColorTitleView: ColorTitleView = ColorTitleView(mContext)
                mColorTitleView.setText(tabs[index].label)
                mColorTitleView.setTranslationX(-DensityUtils.dp2px(9).toFloat())
                mColorTitleView.setPadding(DensityUtils.dp2px(19), 0, DensityUtils.dp2px(19), 0)
                mColorTitleView.setTypeface(FontManager.getInstance().getSansSerifMediumFont())
                mColorTitleView.setSelectedSize(DensityUtils.sp2px(18f))
                mColorTitleView.setNormalSize(DensityUtils.sp2px(16f))
                mColorTitleView.setNormalColor(ResUtils.getColor(R.color.ec))
                mColorTitleView.setSelectedColor(ResUtils.getColor(R.color.eb))
                // Tapping a title only moves the pager; if the page changes, selectTab then runs
                // through the page-change listener bound below.
                mColorTitleView.setOnClickListener { view: View? ->
                    findViewById<FixBugViewPager>(ViewIds.Id.viewPager)?.setCurrentItem(index)
                }
                return mColorTitleView
            }

            override fun getIndicator(context: Context): PagerIndicator {
                val indicator: LineIndicator = LineIndicator(context)
                indicator.setTranslationX(-DensityUtils.dp2px(9).toFloat())
                // MODE_EXACTLY draws the line at the fixed 15dp width set below, not at the
                // title's width.
                indicator.setMode(LineIndicator.MODE_EXACTLY)
                indicator.setLineHeight(UiUtils.dip2px(context, 3).toFloat())
                indicator.setLineWidth(UiUtils.dip2px(context, 15).toFloat())
                indicator.setRoundRadius(UiUtils.dip2px(context, 3).toFloat())
                indicator.setStartInterpolator(AccelerateInterpolator())
                indicator.setEndInterpolator(DecelerateInterpolator(2.0f))
                indicator.setColors(
                    ResUtils.getColor(R.color.ea),
                    ResUtils.getColor(R.color.ea)
                )
                return indicator
            }
        }
        findViewById<MagicIndicator>(ViewIds.Id.magicIndicator)?.navigator = navigator
        // Highlights the first title to match the pager's initial item 0.
        findViewById<MagicIndicator>(ViewIds.Id.magicIndicator)?.onPageSelected(0)
        ViewPagerHelper.bind(
            findViewById<MagicIndicator>(ViewIds.Id.magicIndicator),
            findViewById<FixBugViewPager>(ViewIds.Id.viewPager),
            object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                selectTab(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }


    /**
     * Hides the previous label's page with onHide(false), then shows the new label's page, makes
     * it visible and records it as currentLabel. A label with no page leaves currentLabel
     * unchanged and reports nothing. Passing the index that is already current hides and then
     * reshows that same page.
     */
    private fun selectTab(position: Int) {
        val newLabel = tabs[position].label
        if (pageMap.containsKey(currentLabel)) {
            val page = pageMap[currentLabel]
            page?.onHide(false)
        }
        if (pageMap.containsKey(newLabel)) {
            val page = pageMap[newLabel]
            if (page != null) {
                currentLabel = newLabel
                page.onShow()
                page.onVisibilityChanged(true)
            }
            // Reported for each selection whose label is in pageMap, with the label as the extra
            // value.
            Analytics.reportShow("102004", newLabel)
        }
    }

    override fun onShow() {
        super.onShow()
        // firstShow gates the one-time setup, so views, handlers and the EventBus subscription are
        // created once per instance.
        if (firstShow) {
            firstShow = false
            initViews()
            EventBus.getInstance().addObserver(this)
            Analytics.reportShow("102001")
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (pageMap.containsKey(currentLabel)) {
            // VIP member data is refreshed only once a page has been selected, and this happens
            // both when the tab becomes visible and when it becomes hidden.
            VipMemberManager.getInstance().refreshVipMember()
            pageMap[currentLabel]?.onVisibilityChanged(visible)
        }
    }

    override fun onHide(toPause: Boolean) {
        super.onHide(toPause)
        if (pageMap.containsKey(currentLabel)) {
            pageMap[currentLabel]?.onHide(toPause)
        }
    }

    /**
     * Destroys every child page and then removes this pager from EventBus, ending the calls to
     * update().
     */
    override fun onDestroy() {
        super.onDestroy()
        for (view in pageViews) {
            view.onDestroy()
        }
        EventBus.getInstance().deleteObserver(this)
    }

    /**
     * Redraws the user card only for an AccountEvent whose platform is one of the six listed
     * values; other data and other platforms are ignored.
     */
    override fun update(observable: Observable, data: Any) {
        if (data is AccountEvent) {
            val platform: Int = data.getPlatform()
            if (platform == 2 || platform == 10 || platform == 5
                || platform == 6 || platform == 23 || platform == 24
            ) {
                refreshUserInfo()
            }
        }
    }
}
