/*
 * Settings screen that shows the app version, contact rows, two preference switches, the cache
 * size and the account and binding rows, and handles their clicks. onCreate lays out the view,
 * fills every row from current state and wires the click handlers. It then registers the activity
 * as an EventBus observer, which onDestroy removes again. Account events from the bus re-run
 * updateWechatBindingState, so the logout, cancel-account and binding rows follow login changes
 * made elsewhere. Both confirm dialogs share dialogCallback, which tells them apart by the tag
 * string it receives.
 */
package com.melnodex.business.mine.view.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.melnodex.business.app.base.BaseActivity
import com.melnodex.business.common.view.dialog.CommonDialog
import com.melnodex.business.common.view.dialog.DiaLogUtils
import com.melnodex.common.view.widget.TitleBar
import com.melnodex.zhuiju.R
import java.io.File
import java.util.Observable
import java.util.Observer
import unnamed.AccountEvent
import unnamed.AccountManager
import unnamed.ActivityUtils
import unnamed.ApiUrls
import unnamed.AppUpdateManager
import unnamed.CacheUtils
import unnamed.EventBus
import unnamed.PageNavigator
import unnamed.ParamProvider
import unnamed.ResUtils
import unnamed.SpUtils
import unnamed.ToastHelper
import unnamed.ViewIds
import unnamed.click

/**
 * 用于展示用户相关信息 和 相关操作
 */
class SettingActivity : BaseActivity(), Observer {
    /**
     * File names of the two WebView databases that clearWebViewDatabases removes along with the
     * cache directory.
     */
    private val webViewDbName = "webview.db"
    private val webViewCacheDbName = "webviewCache.db"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a8)
        initViews()
        initEvents()

        // Registered after the views are filled. It is paired with deleteObserver in onDestroy so
        // the bus stops calling this activity once it is destroyed.
        EventBus.getInstance().addObserver(this)
    }

    private fun initViews() {
        findViewById<TitleBar>(ViewIds.Id.titleBar_setting)?.setTitleText(getString(R.string.j8))
        findViewById<TitleBar>(ViewIds.Id.titleBar_setting)?.setRightBtnVisible(false)
        findViewById<TitleBar>(ViewIds.Id.titleBar_setting)?.setLeftBtnOnClickListener { finish() }

        // Shows the version with a V prefix, so an app version of 2.1.0 is shown as V2.1.0.
        findViewById<TextView>(ViewIds.Id.tv_version_code)?.text = "V" + ParamProvider.getAppVer()
        findViewById<TextView>(ViewIds.Id.tv_email)?.text = ResUtils.getString(R.string.iw)
        // The toast appears only when copyToClipboard reports success; a failed copy is silent.
        findViewById<ImageView>(ViewIds.Id.iv_copy)?.click {
            if (ActivityUtils.copyToClipboard(this, ResUtils.getString(R.string.iw))) {
                ToastHelper.showLongToast(ResUtils.getString(R.string.dp))
            }
        }

        findViewById<TextView>(ViewIds.Id.tv_complaint_qq)?.text = ResUtils.getString(R.string.dm)
        findViewById<ImageView>(ViewIds.Id.iv_complaint_qq_copy)?.click {
            if (ActivityUtils.copyToClipboard(this, ResUtils.getString(R.string.dm))) {
                ToastHelper.showLongToast(ResUtils.getString(R.string.dp))
            }
        }

        // These read persisted state, so each time the screen opens it shows the current cache
        // size, switch positions and account rows.
        refreshCacheSize()
        updateRecommendSwitch()
        updateAdSwitch()

        updateWechatBindingState()
    }

    /**
     * The logout and cancel-account entries show only when logged in and the login is not a
     * visitor login. The WeChat row reads as bound and is disabled only when, in addition,
     * getLoginInfo(2) is non-null. Otherwise it shows the arrow and stays clickable.
     */
    private fun updateWechatBindingState() {

        val accountManager = AccountManager.getInstance(this)
        if (ParamProvider.isLoggedIn()) {
            val isVisitorLogin = AccountManager.getInstance(this).isVisitorLogin()
            if (isVisitorLogin) {
                setLogoutButtonsState(false)
            } else {
                setLogoutButtonsState(true)
            }
        } else {
            setLogoutButtonsState(false)
        }

        // Fetched before the check but only consulted when the user is logged in and not a
        // visitor.
        val loginInfo = accountManager.getLoginInfo(2)
        if (ParamProvider.isLoggedIn() && !AccountManager.getInstance(this).isVisitorLogin() && loginInfo != null) {
            findViewById<ImageView>(ViewIds.Id.iv_wx_arrow)?.run {
                // Visibility is written only when it differs, both here and in
                // setLogoutButtonsState.
                if (visibility == View.VISIBLE) {
                    visibility = View.GONE
                }
            }
            findViewById<TextView>(ViewIds.Id.tv_wx_status)?.setText("已绑定")
            // Disabling the row stops clicks on it from reaching the handler set in initEvents.
            findViewById<View>(ViewIds.Id.rl_bind_wechat)?.isEnabled = false
        } else {
            findViewById<ImageView>(ViewIds.Id.iv_wx_arrow)?.run {
                if (visibility != View.VISIBLE) {
                    visibility = View.VISIBLE
                }
            }
            findViewById<TextView>(ViewIds.Id.tv_wx_status)?.setText("去绑定")
            findViewById<View>(ViewIds.Id.rl_bind_wechat)?.isEnabled = true
        }
    }

    private fun initEvents() {
        findViewById<View>(ViewIds.Id.rl_bind_wechat)?.click {
            // Opens the default dialog only for logged-out or visitor users; for anyone else this
            // handler does nothing.
            if (!ParamProvider.isLoggedIn() || AccountManager.getInstance(this).isVisitorLogin()) {
                PageNavigator.showDefaultDialog(mActivity)
            }
        }

        findViewById<View>(ViewIds.Id.rl_complaint_phone)?.click {
            try {
                val mobile = ResUtils.getString(R.string.dk)
                // ACTION_DIAL only opens the dialer with the number filled in from the tel: URI.
                // It does not place the call itself.
                val intent = Intent()
                intent.setAction(Intent.ACTION_DIAL)
                intent.setData(Uri.parse("tel:$mobile"))
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        findViewById<View>(ViewIds.Id.rl_about_us)?.click {
            PageNavigator.openH5(
                this,
                ApiUrls.aboutUsUrl
            )
        }

        findViewById<View>(ViewIds.Id.rl_clear_cache)?.click {
            // The tag dialog_from_clear_cache is what dialogCallback matches to run its clearing
            // branch.
            DiaLogUtils.createTipDialog(
                this,
                getString(R.string.fv),
                "dialog_from_clear_cache",
                dialogCallback
            ).show()
        }

        findViewById<View>(ViewIds.Id.rl_check_for_updates)?.click {
            AppUpdateManager.getInstance().requestUpdateCheck(this, 1)
        }

        findViewById<TextView>(ViewIds.Id.tv_exit_login)?.click {
            DiaLogUtils.createTitleDialog(
                this,
                getString(R.string.fw),
                getString(R.string.fx),
                dialogCallback
            ).show()

        }

        findViewById<TextView>(ViewIds.Id.tv_apply_cancel)?.click {
            PageNavigator.openLogoutPage(this)
        }

        findViewById<ImageView>(ViewIds.Id.iv_recommend_config)?.click {
            // Reads the stored value, treating a value that was never saved as on, then writes and
            // shows the opposite. Drawable k3 stands for on and k2 for off, matching
            // updateRecommendSwitch.
            var recommendOnOff = SpUtils.getBoolean("key_recommend_on_off", true)
            if (recommendOnOff) {
                findViewById<ImageView>(ViewIds.Id.iv_recommend_config)?.setImageResource(R.drawable.k2)
                SpUtils.putBoolean("key_recommend_on_off", false)
            } else {
                findViewById<ImageView>(ViewIds.Id.iv_recommend_config)?.setImageResource(R.drawable.k3)
                SpUtils.putBoolean("key_recommend_on_off", true)
            }
        }

        findViewById<ImageView>(ViewIds.Id.iv_adv_setting_config)?.click {
            // Same flip as the recommend switch but on its own key, with k3 for on and k2 for off
            // as in updateAdSwitch.
            var adSettingOnOff = SpUtils.getBoolean("key_ad_setting_on_off", true)
            if (adSettingOnOff) {
                findViewById<ImageView>(ViewIds.Id.iv_adv_setting_config)?.setImageResource(R.drawable.k2)
                SpUtils.putBoolean("key_ad_setting_on_off", false)
            } else {
                findViewById<ImageView>(ViewIds.Id.iv_adv_setting_config)?.setImageResource(R.drawable.k3)
                SpUtils.putBoolean("key_ad_setting_on_off", true)
            }
        }
    }

    /**
     * Either shows and enables the logout text in colour ba, or hides and disables it in colour
     * b3. The cancel-account text only follows the visibility.
     */
    private fun setLogoutButtonsState(isEnable: Boolean) {
        findViewById<TextView>(ViewIds.Id.tv_exit_login)?.isEnabled = isEnable
        findViewById<TextView>(ViewIds.Id.tv_exit_login)?.visibility = if (isEnable) View.VISIBLE else View.GONE
        if (isEnable) {
            findViewById<TextView>(ViewIds.Id.tv_exit_login)?.setTextColor(ResUtils.getColor(R.color.ba))
        } else {
            findViewById<TextView>(ViewIds.Id.tv_exit_login)?.setTextColor(ResUtils.getColor(R.color.b3))
        }

        findViewById<TextView>(ViewIds.Id.tv_apply_cancel)?.run {
            if (isEnable && visibility != View.VISIBLE) {
                visibility = View.VISIBLE
            } else if (!isEnable && visibility == View.VISIBLE){
                visibility = View.GONE
            }
        }
    }

    /**
     * Initialised with the activity instance, before onCreate runs, so it is ready when initEvents
     * hands it to both dialogs. onCancel does nothing for either tag.
     */
    private val dialogCallback = object : CommonDialog.OnButtonClickListener {
        override fun onConfirm(dialogFrom: String) {
            if ("dialog_from_clear_cache" == dialogFrom) {
                // Clearing runs before refreshCacheSize so the label shows the emptied directory,
                // normally 0M, before the toast appears.
                clearCache()
                refreshCacheSize()
                ToastHelper.showShortToastRes(R.string.de)
            } else {
                // Any tag other than the cache one ends up here, which logs out and closes the
                // screen.
                logout()

            }
        }

        override fun onCancel(dialogFrom: String) {

        }

    }

    /**
     * Sets the icon from the stored flag without changing it: true or a missing value shows k3,
     * and false shows k2.
     */
    private fun updateRecommendSwitch() {
        var recommendOnOff = SpUtils.getBoolean("key_recommend_on_off", true)
        if (recommendOnOff) {
            findViewById<ImageView>(ViewIds.Id.iv_recommend_config)?.setImageResource(R.drawable.k3)
        } else {
            findViewById<ImageView>(ViewIds.Id.iv_recommend_config)?.setImageResource(R.drawable.k2)
        }
    }

    private fun updateAdSwitch() {
        var adSettingOnOff = SpUtils.getBoolean("key_ad_setting_on_off", true)
        if (adSettingOnOff) {
            findViewById<ImageView>(ViewIds.Id.iv_adv_setting_config)?.setImageResource(R.drawable.k3)
        } else {
            findViewById<ImageView>(ViewIds.Id.iv_adv_setting_config)?.setImageResource(R.drawable.k2)
        }
    }


    /**
     * Finishing right after logout leaves the screen instead of refreshing its account rows.
     */
    private fun logout() {
        AccountManager.getInstance(this).logout()
        finish()
    }

    private fun refreshCacheSize() {
        val cache = getCacheFile()

        // Stays 0M when there is no cache directory or its size is zero or less. Otherwise
        // CacheUtils formats the measured size.
        var cacheSize = "0M"
        if (cache != null) {
            val storage = CacheUtils.getDirSize(cache)
            if (storage > 0L) {
                cacheSize = CacheUtils.formatSize(storage)
            }
        }
        findViewById<TextView>(ViewIds.Id.tv_cache_size)?.text = cacheSize
    }

    private fun clearCache() {
        val cache = getCacheFile()
        if (cache != null) {
            // Only the directory from getCacheFile is deleted. A null directory is skipped, and
            // the WebView databases are still removed.
            CacheUtils.deleteRecursively(cache)
        }

        clearWebViewDatabases()
    }

    private fun getCacheFile(): File? {
        return CacheUtils.getCacheDir()
    }

    private fun clearWebViewDatabases() {
        CacheUtils.deleteDatabase(this, webViewDbName)
        CacheUtils.deleteDatabase(this, webViewCacheDbName)
        // Posts the number 13 to the bus after deleting. This activity's own update ignores it
        // because it reacts only to AccountEvent values.
        EventBus.getInstance().post(13)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getInstance().deleteObserver(this)
    }

    /**
     * Only AccountEvent values whose platform is 2, 5 or 10 refresh the account rows, and all
     * three do the same thing. Any other platform value, or any other argument, is ignored.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (arg is AccountEvent) {
            when (arg.platform) {
                2 -> {
                    updateWechatBindingState()
                }

                5 -> {
                    updateWechatBindingState()
                }

                10 -> {
                    updateWechatBindingState()
                }
            }
        }
    }

}
