/*
 * Builds the list of bottom-tab pagers from two feature switches, tracks which pager is current,
 * and forwards selection, pause, resume, destroy and account events to the pagers. The activity
 * gives the pages list to its pager adapter and uses an index in that list as the ViewPager
 * position. Every add or remove here is therefore followed by the activity's refreshPages before a
 * position is used again. The init block builds the first list. Later, scheduleRefresh re-reads
 * the switches on the UI thread and creates or destroys optional pagers so the list and the tab
 * bar match. Each optional pager field is null exactly while that pager is absent from the list.
 */
package com.melnodex.business.main.presenter

import android.text.TextUtils
import com.melnodex.business.main.view.activity.MainActivity
import com.melnodex.business.main.view.pager.BaseTabPager
import com.melnodex.business.main.view.pager.HomePagerView
import com.melnodex.business.main.view.pager.MinePager
import com.melnodex.business.main.view.pager.RecommendPagerView
import com.melnodex.business.main.view.pager.ShortVideoPagerView
import com.melnodex.business.main.view.widget.MainTabBar
import unnamed.AccountEvent
import unnamed.PollingSettings

/**
 * 功能：MainActivity 的 Presenter，负责管理底部 Tab 的 Pager 列表、当前页切换及生命周期转发。
 *
 * 主要负责：
 *   1. 初始化支持的 Pager，并决定首页 Tab。
 *   2. 提供切换/恢复/暂停/销毁等方法。
 *   3. 随账号事件刷新 Tab 可见性。
 *
 * 关联类：[MainActivity]、[MainTabBar]
 */
class MainPresenter(val activity: MainActivity, val tabBar: MainTabBar) {

    /** 推荐页 */
    var recommendPage: RecommendPagerView? = null
        private set

    /** 剧场页 */
    var theaterPage: HomePagerView? = null
        private set

    /** 短视频页 */
    var shortVideoPage: ShortVideoPagerView? = null
        private set

    /**
     * Created on first access, which is the pages.add in init. It is never removed, so the list
     * always holds at least this pager.
     */
    private val minePage: MinePager by lazy { MinePager(activity, "_Mine") }

    /** 所有已加入 ViewPager 的 Pager */
    val pages = ArrayList<BaseTabPager?>()

    /** 当前选中的 Pager */
    var currentPage: BaseTabPager? = null

    /**
     * Pagers are added in the order theater, recommend, short video, mine. pages[0] is therefore
     * the first enabled optional pager, or the mine pager when both switches are off.
     */
    init {
        // 剧场 + 推荐 Tab：由功能开关控制
        if (PollingSettings.isTheatreTabSwitchOn()) {
            addTheaterTab()
            addRecommendTab()
        } else {
            tabBar.setFirstTabVisible(false)
            tabBar.setSecondTabVisible(false)
        }

        // 短视频 Tab
        if (PollingSettings.isShortVideoTabSwitchOn()) {
            addShortVideoTab()
        } else {
            tabBar.setThirdTabVisible(false)
        }

        // “我的 Tab 始终显示”
        pages.add(minePage)

        // 决定冷启动默认页：默认取第一个 Pager，对应页面存在时再按开关值覆盖
        currentPage = pages[0]
        // "1" prefers the theater pager, and any other value, including null, prefers the
        // recommend pager. If the preferred pager was not created, pages[0] stays current.
        // Example: theatre switch off and short video on gives [shortVideo, mine], so the short
        // video pager is current.
        val default = PollingSettings.getColdOpenJumpTab()
        if ("1" == default) {
            theaterPage?.let { currentPage = it }
        } else if ("2" == default) {
            recommendPage?.let { currentPage = it }
        } else {
            recommendPage?.let { currentPage = it }
        }
    }

    /**
     * 切换到指定 tag 的页面；不存在则保持当前选中。
     *
     * @param tag 页面 tag
     */
    fun selectPage(tag: String): Boolean {
        // Linear search by tag, in which TextUtils.equals treats two nulls as equal. An unknown
        // tag returns false without touching currentPage or any pager.
        var selected: BaseTabPager? = null
        for (page in pages) {
            if (TextUtils.equals(page?.pagerTag, tag)) {
                selected = page
                break
            }
        }
        if (selected == null) {
            return false
        }
        currentPage = selected
        // The index in this list is the ViewPager position, so it must be read after any list
        // change has reached the adapter.
        val index = pages.indexOf(currentPage)
        if (index != -1) {
            activity.setCurrentPage(index)
        }
        // Every other pager gets onHide(false), and only the selected one gets onShow plus
        // onVisibilityChanged(true). Re-selecting the current tag therefore runs onShow on it
        // again.
        for (page in pages) {
            if (page == null) {
                continue
            }
            if (TextUtils.equals(currentPage?.pagerTag, page.pagerTag)) {
                page.onShow()
                page.onVisibilityChanged(true)
            } else {
                page.onHide(false)
            }
        }
        return true
    }

    /** Activity.onResume 时回调，恢复可见 Pager */
    fun resumePage() {
        // The contains check skips a current pager that has since been removed from the list.
        if (pages.contains(currentPage)) {
            currentPage?.onVisibilityChanged(true)
        }
    }

    /** Activity.onPause 时回调，暂停可见 Pager */
    fun pausePage() {
        if (pages.contains(currentPage)) {
            // Pause passes true to onHide, whereas tab switches in selectPage pass false.
            currentPage?.onHide(true)
        }
    }

    /** Activity.onDestroy 时回调，销毁所有 Pager */
    fun destroy() {
        for (pager in pages) {
            pager?.onDestroy()
        }
    }

    /** 把账号事件转发给所有 Pager */
    fun dispatchNotifyMsg(msg: AccountEvent) {
        for (pager in pages) {
            pager?.onNotifyMsg(msg)
        }
    }

    fun scheduleRefresh() {
        // View.post queues refreshTabs on the UI thread, so it runs after the current call
        // returns.
        tabBar.post { refreshTabs() }
    }

    private fun refreshTabs() {
        // Counts pagers added or removed. Theater and recommend follow one switch together, so a
        // single switch change can count 2.
        var changed = 0
        // 剧场 + 推荐 Tab 联动
        if (PollingSettings.isTheatreTabSwitchOn()) {
            tabBar.setFirstTabVisible(true)
            tabBar.setSecondTabVisible(true)
            if (addTheaterTab()) {
                changed++
            }
            if (addRecommendTab()) {
                changed++
            }
        } else {
            tabBar.setFirstTabVisible(false)
            tabBar.setSecondTabVisible(false)
            if (removeTheaterTab()) {
                changed++
            }
            if (removeRecommendTab()) {
                changed++
            }
        }

        // 短视频 Tab
        if (PollingSettings.isShortVideoTabSwitchOn()) {
            tabBar.setThirdTabVisible(true)
            if (addShortVideoTab()) {
                changed++
            }
        } else {
            tabBar.setThirdTabVisible(false)
            if (removeShortVideoTab()) {
                changed++
            }
        }

        // Pager 列表有变化时刷新 ViewPager，并定位到当前页或第一个可用的 Tab
        if (changed > 0) {
            // The adapter is refreshed before the ViewPager is moved, because removals shift the
            // indices of later pagers. Example: [theater, recommend, mine, shortVideo] with the
            // theatre switch now off becomes [mine, shortVideo]. If recommend was current it is
            // gone, so the short video tab is selected.
            activity.refreshPages()
            if (pages.contains(currentPage)) {
                val index = pages.indexOf(currentPage)
                activity.setCurrentPage(index)
            } else {
                when {
                    theaterPage != null -> tabBar.onTabSelected(MainTabBar.getFirstTabId())
                    recommendPage != null -> tabBar.onTabSelected(MainTabBar.getSecondTabId())
                    shortVideoPage != null -> tabBar.onTabSelected(MainTabBar.getThirdTabId())
                    else -> tabBar.onTabSelected(MainTabBar.getFourthTabId())
                }
            }
        }
    }

    // ==========================================================================
    // 以下为各 Tab Pager 的懒创建 / 销毁逻辑
    // ==========================================================================

    private fun addTheaterTab(): Boolean {
        // Returns true only when a new pager was created and appended. A repeat call is a no-op
        // returning false.
        if (theaterPage == null) {
            theaterPage = HomePagerView(
                activity,
                "_Theater"
            )
            pages.add(theaterPage)
            tabBar.setFirstTabVisible(true)
            return true
        }
        return false
    }

    private fun removeTheaterTab(): Boolean {
        // Destroys the pager before dropping it and clears the field, so a later add builds a
        // fresh instance. Returns false when no such pager is in the list.
        if (theaterPage != null && pages.contains(theaterPage)) {
            theaterPage?.onDestroy()
            pages.remove(theaterPage)
            theaterPage = null
            tabBar.setFirstTabVisible(false)
            return true
        }
        return false
    }

    private fun addRecommendTab(): Boolean {
        if (recommendPage == null) {
            recommendPage = RecommendPagerView(
                activity,
                "_Recommend"
            )
            pages.add(recommendPage)
            tabBar.setSecondTabVisible(true)
            return true
        }
        return false
    }

    private fun removeRecommendTab(): Boolean {
        if (recommendPage != null && pages.contains(recommendPage)) {
            recommendPage?.onDestroy()
            pages.remove(recommendPage)
            recommendPage = null
            tabBar.setSecondTabVisible(false)
            return true
        }
        return false
    }

    private fun addShortVideoTab(): Boolean {
        if (shortVideoPage == null) {
            shortVideoPage = ShortVideoPagerView(
                activity,
                "_Short_Video"
            )
            pages.add(shortVideoPage)
            tabBar.setThirdTabVisible(true)
            return true
        }
        return false
    }

    private fun removeShortVideoTab(): Boolean {
        if (shortVideoPage != null && pages.contains(shortVideoPage)) {
            shortVideoPage?.onDestroy()
            pages.remove(shortVideoPage)
            shortVideoPage = null
            tabBar.setThirdTabVisible(false)
            return true
        }
        return false
    }
}
