/*
 * Non-cancelable login dialog that puts WeChat login behind an agreement checkbox. Tapping the
 * WeChat row logs in at once when the box is checked; otherwise a ContinueUseDialog asks first,
 * and on confirmation the box is checked and login starts. requestLogin checks the network and
 * whether WeChat is installed before LoginManager runs the login with loginCallback. On success,
 * the callback navigates according to actionType and dismisses the dialog.
 * AppConfig.isLoginDialogShowing stays true from show until dismissal.
 */
package com.melnodex.business.login.view.dialog

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.melnodex.business.app.account.bean.LoginInfo
import com.melnodex.business.app.base.BaseActivity
import com.melnodex.business.common.view.dialog.BaseDialog
import com.melnodex.business.login.manager.LoginManager
import com.melnodex.business.login.manager.WxAuthManager
import com.melnodex.business.mine.view.activity.PersonalCenterActivity
import unnamed.AppConfig
import unnamed.ApiUrls
import unnamed.LoginCallback
import unnamed.NetworkUtils
import unnamed.PageNavigator
import unnamed.ToastHelper
import unnamed.ViewIds.Id
import unnamed.WxManager
import unnamed.click
import com.melnodex.zhuiju.R

class LoginDialog(mContext: Context) : BaseDialog(mContext) {
    /**
     * 登录成功后的跳转类型：1 打开 [h5Url]，2 打开个人中心
     */
    var actionType = 0

    /**
     * 登录成功后打开的H5地址
     */
    var h5Url: String? = null

    private val context: Context = mContext

    /**
     * Both outcomes hide the loading dialog. An error shows its message only when the message is
     * non-empty, and this dialog stays open.
     */
    private val loginCallback = object : LoginCallback {
        override fun onError(code: Int, subCode: Int, msg: String?) {
            dismissLoadingDialog()
            if (!TextUtils.isEmpty(msg)) {
                ToastHelper.showLongToast(msg)
            }
        }

        override fun onSuccess(info: LoginInfo?) {
            ToastHelper.showToastWithDuration(if (autoRegister) R.string.cu else R.string.g5, 0)
            dismissLoadingDialog()
            // Navigation uses the stored context, not dialog views. The dismiss that follows also
            // clears isLoginDialogShowing through the dismiss listener.
            jumpAfterLogin()
            dismiss()
        }
    }

    /**
     * Starts unchecked and is flipped only by toggleAgreement. It decides whether a WeChat tap
     * logs in directly or asks for confirmation first.
     */
    private var agreed = false

        override fun getLayoutId(): Int
            = R.layout.bd

        override fun getHeight(): Int
            = ViewGroup.LayoutParams.WRAP_CONTENT

        override fun isCanceledOnTouchOutside(): Boolean
            = false

        /**
         * Back presses and outside touches do not close it. Within this class it closes only
         * through the close icon or a successful login.
         */
        override fun isCancelable(): Boolean
            = false

    override fun initView() {
        findViewById<RelativeLayout>(Id.rl_weixin)?.run {
            click {
                // 2：微信登录
                if (agreed) {
                    requestLogin(WxAuthManager.PLATFORM_WECHAT)
                } else loginWithPlatform(WxAuthManager.PLATFORM_WECHAT)
            }
        }

        findViewById<TextView>(Id.tv_service_agreement)?.run {
            click {
                PageNavigator.openH5(this@LoginDialog.context, ApiUrls.serviceAgreementUrl)
            }
        }

        findViewById<TextView>(Id.tv_privacy_policy)?.run {
            click {
                PageNavigator.openH5(this@LoginDialog.context, ApiUrls.privacyPolicyUrl)
            }
        }

        findViewById<LinearLayout>(Id.ll_agree)?.run {
            click {
                toggleAgreement()
            }
        }


        findViewById<ImageView>(Id.iv_close)?.run {
            click {
                this@LoginDialog.dismiss()
            }
        }

        setOnDismissListener {
            AppConfig.isLoginDialogShowing = false
        }

    }

    override fun show() {
        super.show()
        AppConfig.isLoginDialogShowing = true
    }

    /**
     * 未勾选协议时先弹出确认弹窗，确认后勾选协议并发起登录
     *
     * @param platform  登录平台类型
     */
    private fun loginWithPlatform(platform: Int) {
        val continueUseDialog = ContinueUseDialog(context)
        // This path is reached only while the box is unchecked, so toggleAgreement checks it
        // before login starts. Declining leaves everything unchanged.
        continueUseDialog.resultCallback = { isContinue ->
            if (isContinue) {
                toggleAgreement()
                requestLogin(platform)
            }
        }
        continueUseDialog.show()
    }

    /**
     * 发起登录
     *
     * @param type 登入方式
     */
    private fun requestLogin(type: Int) {
        // Without a network, a toast is shown and no loading dialog appears.
        if (NetworkUtils.isNetworkAvailable(context)) {
            this.showLoadingDialog()
            val wxInstalled = WxManager.getInstance(context).isWxAppInstalled
            // A WeChat request without WeChat installed stops here. Any other type without WeChat
            // reaches the else branch below, which shows the same toast.
            if (type == WxAuthManager.PLATFORM_WECHAT && !wxInstalled) {
                dismissLoadingDialog()
                ToastHelper.showLongToastRes(R.string.i4)
                return
            }
            if (wxInstalled) {
                // Login starts only when the context is a BaseActivity, and it always uses the
                // WeChat platform whatever type was passed.
                if (context is BaseActivity) {
                    //启动正式的登录流程
                    LoginManager.getInstance().login(context, WxAuthManager.PLATFORM_WECHAT, autoRegister, loginCallback)
                }
            } else {
                dismissLoadingDialog()
                ToastHelper.showLongToastRes(R.string.i4)
            }
        } else {
            ToastHelper.showLongToastRes(R.string.ct)
        }
    }

    /**
     * 切换隐私协议的勾选状态
     */
    private fun toggleAgreement() {
        // The icon follows the new state: when agreed is true it switches to ly before agreed
        // becomes false, and when false it switches to lx before agreed becomes true.
        if (agreed) {
            findViewById<ImageView>(Id.iv_agree)?.setImageResource(R.drawable.ly)
        } else {
            findViewById<ImageView>(Id.iv_agree)?.setImageResource(R.drawable.lx)
        }
        agreed = !agreed
    }

    /**
     * 登录成功后按 [actionType] 跳转
     */
    private fun jumpAfterLogin() {
        // No navigation happens for type 1 with a null or empty h5Url, or for any type other than
        // 1 or 2, including the default 0.
        val type = actionType
        if (type == 1) {
            if (!TextUtils.isEmpty(h5Url)) {
                PageNavigator.openH5(context, h5Url)
            }
        } else if (type == 2) {
            PersonalCenterActivity.launch(context)
        }
    }

    /**
     * Readable from outside. It is passed to LoginManager.login and picks the success toast: cu
     * when true, g5 when false.
     */
    var autoRegister = false
        private set
}
