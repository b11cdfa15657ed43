/*
 * Bottom tab bar of four MainTab views, each inside a RelativeLayout container that alone takes
 * clicks. The container id identifies a tab everywhere: it is the click target, the value kept in
 * currentSelectedTabId and the key that onTabSelected and selectTab map to a TabSelectionListener
 * callback, with lv first, lq second, lr third and lm fourth. A click on the selected tab reports
 * a repeat with true. A click on another tab restyles the bar, swaps the checked states and
 * reports false. Selecting the second tab gives the bar a dark style; any other id gives it a
 * light one.
 */
package com.melnodex.business.main.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.melnodex.zhuiju.R

import unnamed.DensityUtils
import unnamed.ResUtils
import unnamed.ViewIds

class MainTabBar : LinearLayout, View.OnClickListener {
    /**
     * 标签页选择监听器接口
     */
    interface TabSelectionListener {
        /**
         * 第一个标签页被选中
         * @param isDoubleCheck 是否为重复点击
         */
        fun onFirstTabChecked(isDoubleCheck: Boolean)

        /**
         * 第二个标签页被选中
         * @param isDoubleCheck 是否为重复点击
         */
        fun onSecondTabChecked(isDoubleCheck: Boolean)

        /**
         * 第三个标签页被选中
         * @param isDoubleCheck 是否为重复点击
         */
        fun onThirdTabChecked(isDoubleCheck: Boolean)

        /**
         * 第四个标签页被选中
         * @param isDoubleCheck 是否为重复点击
         */
        fun onFourthTabChecked(isDoubleCheck: Boolean)
    }

    // 各个标签页的布局容器
    private var tabThreeLayout: RelativeLayout? = null
    private var tabTwoLayout: RelativeLayout? = null
    private var tabOneLayout: RelativeLayout? = null
    private var tabFourLayout: RelativeLayout? = null

    // 各个标签页的自定义组件
    private var tabThree: MainTab? = null
    private var tabTwo: MainTab? = null
    private var tabOne: MainTab? = null
    private var tabFour: MainTab? = null

    // 当前选中的标签页ID
    private var currentSelectedTabId = 0

    // 标签页点击事件回调监听器
    private var tabListener: TabSelectionListener? = null

    /**
     * 构造函数 - 带上下文参数
     * @param context 上下文
     */
    constructor(context: Context) : super(context) {
        init(context)
    }

    /**
     * 构造函数 - 带上下文和属性集参数
     * @param context 上下文
     * @param attrs 属性集
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    /**
     * 构造函数 - 带上下文、属性集和默认样式参数
     * @param context 上下文
     * @param attrs 属性集
     * @param defStyleAttr 默认样式
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    /**
     * 设置标签页点击监听器
     * @param listener 监听器实例
     */
    fun setTabClickCallback(listener: TabSelectionListener?) {
        // Null is accepted and silences callbacks. Only one listener is kept, so each call
        // replaces the previous one.
        this.tabListener = listener
    }

    /**
     * 初始化方法
     * @param context 上下文
     */
    private fun init(context: Context) {
        // Order matters: views must be bound before setDefaultSelection checks tabOne and before
        // setClickListeners attaches to the containers. No listener exists yet, so the default
        // selection fires no callback.
        inflate(context, R.layout.ct, this)
        bindViews()
        setDefaultSelection()
        setClickListeners()
    }

    /**
     * 绑定View
     */
    private fun bindViews() {
        // 绑定标签页组件
        tabOne = findViewById<MainTab?>(R.id.ny)
        tabTwo = findViewById<MainTab?>(R.id.nw)
        tabThree = findViewById<MainTab?>(R.id.nx)
        tabFour = findViewById<MainTab?>(R.id.nv)
        // 绑定标签页布局容器
        tabOneLayout = findViewById<RelativeLayout?>(R.id.lv)
        tabTwoLayout = findViewById<RelativeLayout?>(R.id.lq)
        tabThreeLayout = findViewById<RelativeLayout?>(R.id.lr)
        tabFourLayout = findViewById<RelativeLayout?>(R.id.lm)

        // 设置特定标签页的边距
        if (tabThree != null) {
            // Shifts the third tab 2dp to the left through a negative left margin; the other tabs
            // keep their layout margins.
            tabThree!!.setMargins(-DensityUtils.dp2px(2), 0, 0, 0)
        }
    }

    /**
     * 设置默认选中状态
     */
    private fun setDefaultSelection() {
        // 第一个标签页默认选中
        if (tabOne != null) {
            tabOne!!.setChecked(true)
        }
        // 初始化当前选中的标签ID
        currentSelectedTabId = R.id.lv

        // 静态变量初始化
        firstTabId = R.id.lv
        secondTabId = R.id.lq
        thirdTabId = R.id.lr
        fourthTabId = R.id.lm
    }

    /**
     * 设置点击事件监听器
     */
    private fun setClickListeners() {
        // Listeners sit on the containers, so the ids that reach onClick are lv, lq, lr or lm.
        if (tabOneLayout != null) {
            tabOneLayout!!.setOnClickListener(this)
        }
        if (tabTwoLayout != null) {
            tabTwoLayout!!.setOnClickListener(this)
        }
        if (tabFourLayout != null) {
            tabFourLayout!!.setOnClickListener(this)
        }
        if (tabThreeLayout != null) {
            tabThreeLayout!!.setOnClickListener(this)
        }
    }

    /**
     * 重写View.OnClickListener接口的onClick方法
     * @param view 点击的View
     */
    override fun onClick(view: View?) {
        if (view != null) {
            // A null view is ignored; any other id goes to onTabSelected, which handles both
            // re-taps and switches.
            onTabSelected(view.id)
        }
    }

    /**
     * 取消选中当前标签页
     */
    private fun uncheckSelectedTab() {
        // Unchecks the MainTab matching the stored container id; an id outside the four leaves
        // every tab as it is.
        when (currentSelectedTabId) {
            R.id.lv -> tabOne!!.setChecked(false)
            R.id.lq -> tabTwo!!.setChecked(false)
            R.id.lm -> tabFour!!.setChecked(false)
            R.id.lr -> tabThree!!.setChecked(false)
            else -> {}
        }
    }

    /**
     * 应用亮色主题
     */
    private fun applyLightTheme() {
        // 1.修改导航根布局颜色
        findViewById<LinearLayout>(ViewIds.Id.main_tab_root_layout).setBackgroundColor(
            ResUtils.getColor(
                R.color.white
            )
        )
        // 2.修改子View的样式
        findViewById<MainTab>(ViewIds.Id.tab_theater).applyStyle(
            R.drawable.ml,
            R.drawable.mj,
            ResUtils.getColor(R.color.dg),
            ResUtils.getColor(R.color.di)
        )
        findViewById<MainTab>(ViewIds.Id.tab_recommend).applyStyle(
            R.drawable.mf,
            R.drawable.me,
            ResUtils.getColor(R.color.dg),
            ResUtils.getColor(R.color.di)
        )
        findViewById<MainTab>(ViewIds.Id.tab_short_video).applyStyle(
            R.drawable.mi,
            R.drawable.mg,
            ResUtils.getColor(R.color.dg),
            ResUtils.getColor(R.color.di)
        )
        findViewById<MainTab>(ViewIds.Id.tab_mine).applyStyle(
            R.drawable.md,
            R.drawable.mb,
            ResUtils.getColor(R.color.dg),
            ResUtils.getColor(R.color.di)
        )
    }

    /**
     * 应用暗色主题
     */
    private fun applyDarkTheme() {
        // 1.修改导航根布局颜色
        findViewById<LinearLayout>(ViewIds.Id.main_tab_root_layout).setBackgroundColor(
            ResUtils.getColor(
                R.color.aw
            )
        )
        // 2.修改子View的样式
        findViewById<MainTab>(ViewIds.Id.tab_theater).applyStyle(
            R.drawable.ml,
            R.drawable.mk,
            ResUtils.getColor(R.color.dh),
            ResUtils.getColor(R.color.di)
        )
        // Light and dark styles share each tab's first drawable and last colour (di). They differ
        // in the root background (white vs aw), the second colour (dg vs dh) and the second
        // drawable of the theater, short video and mine tabs. The recommend tab keeps mf and me in
        // both styles.
        findViewById<MainTab>(ViewIds.Id.tab_recommend).applyStyle(
            R.drawable.mf,
            R.drawable.me,
            ResUtils.getColor(R.color.dh),
            ResUtils.getColor(R.color.di)
        )
        findViewById<MainTab>(ViewIds.Id.tab_short_video).applyStyle(
            R.drawable.mi,
            R.drawable.mh,
            ResUtils.getColor(R.color.dh),
            ResUtils.getColor(R.color.di)
        )
        findViewById<MainTab>(ViewIds.Id.tab_mine).applyStyle(
            R.drawable.md,
            R.drawable.mc,
            ResUtils.getColor(R.color.dh),
            ResUtils.getColor(R.color.di)
        )
    }

    /**
     * 处理标签页选择事件
     * @param tabId 标签页ID
     */
    fun onTabSelected(tabId: Int) {
        // 如果点击的是当前已选中的标签，触发重复点击回调
        if (tabId == currentSelectedTabId) {
            // Re-tap path: currentSelectedTabId stays the same and no restyling happens; only the
            // listener, when set, is told with true.
            when (currentSelectedTabId) {
                R.id.lv -> {
                    if (tabListener != null) {
                        tabListener!!.onFirstTabChecked(true)
                    }
                }

                R.id.lq -> {
                    if (tabListener != null) {
                        tabListener!!.onSecondTabChecked(true)
                    }
                }

                R.id.lm -> {
                    if (tabListener != null) {
                        tabListener!!.onFourthTabChecked(true)
                    }
                }

                R.id.lr -> {
                    if (tabListener != null) {
                        tabListener!!.onThirdTabChecked(true)
                    }
                }

                else -> {}
            }
        } else {
            // 点击的是不同的标签，进行选择切换
            selectTab(tabId)
        }
    }

    /**
     * 选择标签页
     * @param tabId 标签页ID
     */
    fun selectTab(tabId: Int) {
        // The style is picked before the id is matched. An id outside the four still applies the
        // light style and unchecks the current tab, but it checks no tab and keeps
        // currentSelectedTabId. A direct call with the current id runs the full switch and reports
        // false.
        if (tabId == R.id.lq) {
            applyDarkTheme()
        } else {
            applyLightTheme()
        }
        // 取消当前选中标签的状态
        uncheckSelectedTab()
        when (tabId) {
            R.id.lv -> {
                // currentSelectedTabId changes only after the callback returns, so a nested
                // onTabSelected from the listener still compares against the previous tab.
                tabOne!!.setChecked(true)
                // 携带是否重复点击标识
                if (tabListener != null) {
                    tabListener!!.onFirstTabChecked(false)
                }
                currentSelectedTabId = R.id.lv
            }

            R.id.lq -> {
                tabTwo!!.setChecked(true)
                if (tabListener != null) {
                    tabListener!!.onSecondTabChecked(false)
                }
                currentSelectedTabId = R.id.lq
            }

            R.id.lm -> {
                tabFour!!.setChecked(true)
                if (tabListener != null) {
                    tabListener!!.onFourthTabChecked(false)
                }
                currentSelectedTabId = R.id.lm
            }

            R.id.lr -> {
                tabThree!!.setChecked(true)
                if (tabListener != null) {
                    tabListener!!.onThirdTabChecked(false)
                }
                currentSelectedTabId = R.id.lr
            }

            else -> {}
        }
    }

    /**
     * 设置第一个标签页可见性
     * @param visible 是否可见
     */
    fun setFirstTabVisible(visible: Boolean) {
        if (tabOneLayout != null) {
            // GONE rather than INVISIBLE, so the container takes no space; hiding leaves the
            // checked state and currentSelectedTabId unchanged.
            tabOneLayout!!.visibility = if (visible) VISIBLE else GONE
        }
    }

    /**
     * 设置第二个标签页可见性
     * @param visible 是否可见
     */
    fun setSecondTabVisible(visible: Boolean) {
        if (tabTwoLayout != null) {
            tabTwoLayout!!.visibility = if (visible) VISIBLE else GONE
        }
    }

    /**
     * 设置第三个标签页可见性
     * @param visible 是否可见
     */
    fun setThirdTabVisible(visible: Boolean) {
        if (tabThreeLayout != null) {
            tabThreeLayout!!.visibility = if (visible) VISIBLE else GONE
        }
    }

    /**
     * The container ids live in static fields shared by all instances. Until the first MainTabBar
     * runs setDefaultSelection, the getters return the start values 0 to 3. Afterwards each getter
     * returns its container id, e.g. getSecondTabId() returns R.id.lq.
     */
    companion object {
        // 静态变量 - 标签页ID
        private var firstTabId: Int = 0
        private var secondTabId: Int = 1
        private var thirdTabId: Int = 2
        private var fourthTabId: Int = 3

        fun getFirstTabId() = firstTabId
        fun getSecondTabId() = secondTabId
        fun getThirdTabId() = thirdTabId
        fun getFourthTabId() = fourthTabId
    }
}
