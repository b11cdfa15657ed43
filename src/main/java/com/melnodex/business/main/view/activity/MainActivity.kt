/*
 * Hosts the bottom tab bar and a ViewPager whose pages come from a MainPresenter. It turns launch
 * intents, new intents, tab taps and account events into tab changes or pager calls. onCreate
 * wires tab callbacks, then builds the presenter and pager, then applies the launch intent, then
 * the first-open default jump. The intentHandled flag lets a routed launch intent skip the
 * first-open drama jump. Lifecycle callbacks are forwarded to the presenter, and the activity
 * observes the shared EventBus from onCreate until onDestroy. The presenter calls back into
 * refreshPages and setCurrentPage when its list or selection changes.
 */
package com.melnodex.business.main.view.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import com.melnodex.business.app.base.BaseActivity
import com.melnodex.business.common.view.widget.NoScrollViewPager
import com.melnodex.business.dramacontent.common.bean.DramaDetailParam
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import com.melnodex.business.main.manager.FirstDefaultJumpManager
import com.melnodex.business.main.manager.NewUserRewardManager
import com.melnodex.business.main.presenter.MainPresenter
import com.melnodex.business.main.view.widget.FreeTimeFloatView
import com.melnodex.business.main.view.widget.MainTabBar
import com.melnodex.business.sign.manager.SignManager
import com.melnodex.business.theater.view.activity.DramaDetailActivity
import com.melnodex.common.adapter.MainPagerAdapter
import com.melnodex.zhuiju.R
import unnamed.AccountEvent
import unnamed.AccountManager
import unnamed.AppRouter
import unnamed.AppUpdateManager
import unnamed.Analytics
import unnamed.EventBus
import unnamed.FeatureGate
import unnamed.ResUtils
import unnamed.ToastHelper
import unnamed.ViewIds.Id
import java.util.Observable
import java.util.Observer
import kotlin.system.exitProcess

class MainActivity : BaseActivity(), Observer {

    /**
     * Time of the last back press that showed the exit toast, 0 before any press.
     */
    private var lastBackPressTime: Long = 0
    private var presenter: MainPresenter? = null
    private var pagerAdapter: MainPagerAdapter? = null
    /**
     * True between onPause and onResume. While it is true, back key-ups fall through to the
     * default handling.
     */
    private var paused = false
    /** 标记启动 intent 是否已处理过，已处理时 handleLaunchDrama 直接跳过 */
    private var intentHandled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        setContentView(R.layout.a5)

        // Tab callbacks are registered before the presenter exists. Each callback reaches the
        // presenter with ?., so a tab event before setupViewPager changes no page.
        setupTabClicks()
        setupViewPager()
        // handleIntent must run before handleLaunchDrama, because it sets intentHandled, which
        // makes the first-open drama jump return early.
        handleIntent()
        handleLaunchDrama()

        AppUpdateManager.getInstance().checkForUpdate(mActivity)
        AppUpdateManager.getInstance().registerUpdateObserver()
        EventBus.getInstance().addObserver(this)

        Analytics.reportEvent("109001")
    }

    /**
     * 处理外部 Intent。
     *
     * intent_tag 为 0 时不处理；为 4 时切换到「我的」Tab；
     * 其他值连同 intent_extra 交给 [AppRouter] 处理。
     *
     * @see AppRouter
     */
    private fun handleIntent() {
        val intent = this.intent ?: return

        // A missing intent_tag reads as 0, so an ordinary launch leaves intentHandled false.
        val intentTag = intent.getIntExtra("intent_tag", 0)
        if (intentTag == 0) {
            return
        }

        // 标记 intent 已处理，供 handleLaunchDrama 跳过
        intentHandled = true

        if (intentTag == 4) {
            // The mine page always exists; going through the tab bar keeps its highlight in step.
            findViewById<MainTabBar?>(Id.tab_bar)?.onTabSelected(MainTabBar.getFourthTabId())
        } else {
            val data = intent.getStringExtra("intent_extra")
            AppRouter.handleOpenType(this, intentTag, data)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Only the page-tag extra is read from a new intent. Other extras are ignored here.
        val pageTag = intent.getStringExtra("key_to_switch_page_tag")
        if (TextUtils.isEmpty(pageTag)) {
            return
        }

        // Optional tabs are switched only while the presenter still holds that pager, while the
        // mine tab is always available.
        when (pageTag) {
            "_Short_Video" -> if (presenter?.shortVideoPage != null) {
                val tabBar = findViewById<MainTabBar?>(Id.tab_bar)
                tabBar?.onTabSelected(MainTabBar.getThirdTabId())
            }

            "_Theater" -> if (presenter?.theaterPage != null) {
                val tabBar = findViewById<MainTabBar?>(Id.tab_bar)
                tabBar?.onTabSelected(MainTabBar.getFirstTabId())
            }

            "_Mine" -> {
                val tabBar = findViewById<MainTabBar?>(Id.tab_bar)
                tabBar?.onTabSelected(MainTabBar.getFourthTabId())
            }

            "_Recommend" -> if (presenter?.recommendPage != null) {
                val tabBar = findViewById<MainTabBar?>(Id.tab_bar)
                tabBar?.onTabSelected(MainTabBar.getSecondTabId())
            }
        }
    }

    private fun setupViewPager() {
        val tabBar: MainTabBar = findViewById(Id.tab_bar)
        // The presenter's init chooses the pagers and the current page, so it must exist before
        // the adapter is given its list.
        presenter = MainPresenter(this, tabBar)
        pagerAdapter = MainPagerAdapter(presenter?.pages)

        val viewPager = findViewById<NoScrollViewPager?>(Id.view_pager)
        // The presenter holds at most four pagers, so a limit of 4 keeps all of them attached
        // whichever one is shown.
        viewPager?.offscreenPageLimit = 4
        viewPager?.setAdapter(pagerAdapter)

        // selectPage positions the ViewPager and fires show or hide on each pager, and selectTab
        // marks the matching tab, so bar and pager agree at start.
        val currentPage = presenter?.currentPage
        if (currentPage != null) {
            val currentPageTag = currentPage.pagerTag
            if (currentPageTag != null) {
                presenter?.selectPage(currentPageTag)
                val currentTabBar = findViewById<MainTabBar?>(Id.tab_bar)
                currentTabBar?.selectTab(getTabIndex(currentPageTag))
            }
        }

        this.checkNewUserReward()
    }

    private fun checkNewUserReward() {
        // 新人专享首页弹窗检查
        NewUserRewardManager.getInstance().checkNewUserReward(this)
    }

    /**
     * Maps a pager tag to its tab id, and any unknown tag maps to the mine tab.
     */
    private fun getTabIndex(pageTag: String): Int {
        return when (pageTag) {
            "_Short_Video" -> MainTabBar.getThirdTabId()
            "_Mine" -> MainTabBar.getFourthTabId()
            "_Recommend" -> MainTabBar.getSecondTabId()
            "_Theater" -> MainTabBar.getFirstTabId()
            else -> MainTabBar.getFourthTabId()
        }
    }


    private fun setupTabClicks() {
        val tabBar = findViewById<MainTabBar?>(Id.tab_bar) ?: return

        // A repeat tap on tabs one to three calls onPause on that pager without switching, and a
        // repeat tap on the mine tab does nothing. A first tap recolours the divider and selects
        // the page. The layout must contain main_tab_line, or !! throws.
        tabBar.setTabClickCallback(object : MainTabBar.TabSelectionListener {
            override fun onFirstTabChecked(isDoubleCheck: Boolean) {
                if (isDoubleCheck) {
                    presenter?.theaterPage?.onPause()
                } else {
                    findViewById<View?>(Id.main_tab_line)!!
                        .setBackgroundColor(ResUtils.getColor(R.color.de))
                    presenter?.selectPage("_Theater")
                }
            }

            override fun onSecondTabChecked(isDoubleCheck: Boolean) {
                if (isDoubleCheck) {
                    presenter?.recommendPage?.onPause()
                } else {
                    // The second tab uses a different divider colour resource from the other
                    // three.
                    findViewById<View?>(Id.main_tab_line)!!
                        .setBackgroundColor(ResUtils.getColor(R.color.df))
                    presenter?.selectPage("_Recommend")
                }
            }

            override fun onThirdTabChecked(isDoubleCheck: Boolean) {
                if (isDoubleCheck) {
                    presenter?.shortVideoPage?.onPause()
                } else {
                    findViewById<View?>(Id.main_tab_line)!!
                        .setBackgroundColor(ResUtils.getColor(R.color.de))
                    presenter?.selectPage("_Short_Video")
                }
            }

            override fun onFourthTabChecked(isDoubleCheck: Boolean) {
                if (!isDoubleCheck) {
                    findViewById<View?>(Id.main_tab_line)!!
                        .setBackgroundColor(ResUtils.getColor(R.color.de))
                    presenter?.selectPage("_Mine")
                }
            }
        })
    }

    fun refreshPages() {
        // Called by the presenter after its list changes. The adapter must be notified before
        // setCurrentPage, so positions refer to the new list. Then the current pager reloads its
        // data.
        pagerAdapter?.notifyDataSetChanged()
        presenter?.currentPage?.refreshData()
    }

    fun setCurrentPage(position: Int) {
        val viewPager = findViewById<NoScrollViewPager?>(Id.view_pager)
        // Moves without the smooth-scroll animation.
        viewPager?.setCurrentItem(position, false)
    }

    /**
     * 处理启动时的默认跳转。
     *
     * - [FeatureGate] 关闭：跳转类型为 "1" 且 [AccountManager] 的 isVip() 为 false 时，执行默认跳转。
     * - [FeatureGate] 打开：启动 intent 未处理过时，上报入口分支，
     *   dramaInfo 的 id 与 sourceFrom 都不为空则 [openDrama]，否则切到推荐 Tab。
     */
    private fun handleLaunchDrama() {
        // When isFirstOpen is false, this branch neither reads nor sets intentHandled and reports
        // no entry event.
        if (!FeatureGate.isFirstOpen()) {
            val isVip = AccountManager.getInstance(this).isVip()
            val hasDramaJump = "1" == FirstDefaultJumpManager.getInstance().getJumpType()
            val dramaJumpUrl = FirstDefaultJumpManager.getInstance().getJumpUrl()
            val dramaJumpType = FirstDefaultJumpManager.getInstance().getJumpType()
            if (hasDramaJump && !isVip) {
                FirstDefaultJumpManager.getInstance()
                    .jump(this, dramaJumpType, dramaJumpUrl, -1)
            }
            return
        }

        // Runs at most once per activity instance, and not at all when handleIntent already routed
        // a launch intent.
        if (intentHandled) {
            return
        }
        intentHandled = true

        val dramaInfo = FirstDefaultJumpManager.getInstance().dramaInfo
        val dramaJumpUrl = FirstDefaultJumpManager.getInstance().getJumpUrl()
        val dramaJumpType = FirstDefaultJumpManager.getInstance().getJumpType()

        // 上报入口分支
        reportEntry()

        // 分支逻辑
        if (dramaInfo == null) {
            // dramaInfo 为空
            showRecommendTab()
        } else {
            // dramaInfo 不为空
            val id = dramaInfo.id
            val sourceFrom = dramaInfo.sourceFrom
            // Both fields must be non-empty. For example, an id with an empty sourceFrom goes to
            // the recommend tab instead.
            if (!id.isNullOrEmpty() && !sourceFrom.isNullOrEmpty()) {
                val info = DramaInfo()
                info.id = id
                info.sourceFrom = sourceFrom
                info.index = 1
                openDrama(info, dramaJumpType, dramaJumpUrl)
            } else {
                showRecommendTab()
            }
        }
    }

    /**
     * 上报入口事件 109002。
     *
     * 上报规则：
     * 1. 状态为 1 时上报 "1"
     * 2. 状态为 3 时上报 "3"
     * 3. 其他状态下，dramaInfo 的 id 与 sourceFrom 都不为空时不上报，否则上报 "2"
     */
    private fun reportEntry() {
        // Reads state and dramaInfo from the manager again and applies the same id and sourceFrom
        // test as handleLaunchDrama. For states other than 1 and 3, "2" goes with the
        // recommend-tab fallback.
        val state = FirstDefaultJumpManager.getInstance().state
        if (state == 1) {
            Analytics.reportEvent("109002", "1")
        } else if (state == 3) {
            Analytics.reportEvent("109002", "3")
        } else {
            val dramaInfo = FirstDefaultJumpManager.getInstance().dramaInfo
            if (dramaInfo != null && !dramaInfo.id.isNullOrEmpty() && !dramaInfo.sourceFrom.isNullOrEmpty()) {
                return
            }
            Analytics.reportEvent("109002", "2")
        }
    }

    /**
     * 展示推荐页（底部「推荐」Tab），推荐页存在时才切换。
     */
    private fun showRecommendTab() {
        // 底部切到推荐Tab
        // At cold start recommend may already be the current tab: selecting it again is no re-tap.
        if (presenter?.recommendPage != null && presenter?.currentPage !== presenter?.recommendPage) {
            val tabBar = findViewById<MainTabBar?>(Id.tab_bar)
            tabBar?.onTabSelected(MainTabBar.getSecondTabId())
        }
    }

    /**
     * 根据来源打开剧集：
     * - wxs 来源：直接打开 DramaDetailActivity
     * - 其他来源：按推荐页状态决定打开详情页，或切到推荐 Tab 并执行二次跳转
     */
    private fun openDrama(dramaInfo: DramaInfo, dramaJumpType: String, dramaJumpUrl: String) {
        val sourceFrom = dramaInfo.sourceFrom

        // A wxs source always opens the detail page and never runs the second jump from here.
        if ("wxs" == sourceFrom) {
            openDramaDetail(dramaInfo, dramaJumpType, dramaJumpUrl)
        } else {
            var needHandleJump = false
            // 推荐页已曝光：不打开详情页，只处理二次跳转
            val recommendPage = presenter?.recommendPage
            // needHandleJump is set only on the two branches that do not open the detail page.
            // Otherwise the detail page carries the jump type and URL.
            if (recommendPage != null && recommendPage.hasRecommendShown()) {
                needHandleJump = true
            }
            // 推荐页已展开：切到推荐Tab，再处理二次跳转
            else {
                if (recommendPage != null && recommendPage.isExpanded()) {
                    val tabBar = findViewById<MainTabBar?>(Id.tab_bar)
                    // Selects the tab only when recommend is not already current, so the bar does
                    // not see a repeat tap.
                    if (presenter?.currentPage !== recommendPage) tabBar?.onTabSelected(MainTabBar.getSecondTabId())
                    needHandleJump = true
                }
                // 其余情况：打开详情页，二次跳转参数随详情页带过去
                else {
                    openDramaDetail(dramaInfo, dramaJumpType, dramaJumpUrl)
                }
            }
            // The jump also needs isValidJump to accept the type and URL. If it does not, the
            // recommend branches end with only the tab state changed.
            if (FirstDefaultJumpManager.getInstance()
                    .isValidJump(dramaJumpType, dramaJumpUrl) && needHandleJump
            ) {
                FirstDefaultJumpManager.getInstance()
                    .jump(this, dramaJumpType, dramaJumpUrl, -1)
            }
        }
    }

    /**
     * 启动 DramaDetailActivity，jumpFrom 固定为 "1"，并带上二次跳转的类型和地址。
     */
    private fun openDramaDetail(dramaInfo: DramaInfo, dramaJumpType: String, dramaJumpUrl: String) {
        val param = DramaDetailParam()
        param.dramaInfo = dramaInfo
        param.jumpFrom = "1"
        param.secondJumpType = dramaJumpType
        param.secondJumpUrl = dramaJumpUrl
        DramaDetailActivity.Launcher.start(this, param)
    }

    private fun handleBackPress() {
        val currentTime = System.currentTimeMillis()
        // The first press, or a press more than 2000 ms after the last toast, shows the toast and
        // restarts the window, while a press within it exits. Example: toast at t=10000, a press
        // at 11500 exits, and a press at 12500 toasts again.
        if (currentTime - lastBackPressTime > 2 * 1000L) {
            ToastHelper.showLongToastRes(R.string.et)
            lastBackPressTime = System.currentTimeMillis()
        } else {
            this.exitApp()
        }
    }

    private fun exitApp() {
        // moveTaskToBack(true) sends the whole task to the background. Only when that returns
        // false is the process ended with status 0.
        val moved = moveTaskToBack(true)
        if (!moved) {
            exitProcess(0)
        }
    }

    override fun onResume() {
        super.onResume()
        paused = false
        // Resumes the current pager only after paused is cleared.
        presenter?.resumePage()

        // 回到前台时刷新浮窗
        val floatView = findViewById<FreeTimeFloatView?>(Id.cash_float_view)
        floatView?.restoreFloatPosition()
    }

    override fun onPause() {
        super.onPause()
        paused = true
        presenter?.pausePage()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // A handled back key-up skips super.onKeyUp, so the default back handling does not run.
        // The method then returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK && !paused) {
            this.handleBackPress()
            return false
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroys every pager and drops both registrations made in onCreate.
        presenter?.destroy()
        EventBus.getInstance().deleteObserver(this)
        AppUpdateManager.getInstance().unregisterUpdateObserver()
    }

    override fun isSwipeBackEnabled(): Boolean {
        return false
    }

    /**
     * Notifications that are not AccountEvent are ignored. Every account event goes to all pagers
     * first. Then platform 2, 6 or 10 re-runs the new-user reward check, 5 resets the sign
     * manager, and 12 schedules a tab refresh from the current switches.
     */
    override fun update(o: Observable, arg: Any) {
        if (arg !is AccountEvent) {
            return
        }
        presenter?.dispatchNotifyMsg(arg)
        when (arg.platform) {
            2, 10 -> checkNewUserReward()

            5 -> SignManager.getInstance().reset()
            6 -> checkNewUserReward()
            12 -> presenter?.scheduleRefresh()
        }
    }
}
