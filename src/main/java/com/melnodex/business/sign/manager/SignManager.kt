/*
 * A single shared instance caches sign-in data loaded through SignModel and decides when to show
 * SignDialog. showSignDialog and showTodaySign either use the cache or reset it and call
 * requestSignData, whose callback stores the result and calls the same show method again.
 * refreshSignState derives a LiveData flag from login, signedToday and dialogShown. The requesting
 * flag blocks overlapping loads, and reset must clear the cache before a fresh request.
 */
package com.melnodex.business.sign.manager

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.melnodex.business.sign.bean.SignBean
import com.melnodex.business.sign.model.SignModel
import com.melnodex.business.sign.view.dialog.SignDialog
import unnamed.AppConfig
import unnamed.DateUtils
import unnamed.PageNavigator
import unnamed.ParamProvider
import unnamed.ToastHelper

class SignManager {
    private var signData: SignBean? = null
    private var signedToday = false
    private var requesting = false
    /**
     * Millis of the last successful load; 0 means none loaded.
     */
    private var lastSignTime: Long = 0L
    private var dialogShown = false
    private val signAvailable = MutableLiveData<Boolean>()
    private val signModel: SignModel by lazy { SignModel() }

    companion object {
        /**
         * SYNCHRONIZED keeps concurrent first callers on one instance.
         */
        private val holder: SignManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SignManager()
        }

        fun getInstance(): SignManager = holder
    }

    /**
     * Does not call refreshSignState; the new value counts only from the next refresh.
     */
    fun setDialogShown(shown: Boolean) {
        dialogShown = shown
    }

    // 显示签到弹框
    fun showSignDialog(context: Context) {
        //未同意隐私协议 - 默认弹框
        if (!ParamProvider.isLoggedIn()) {
            PageNavigator.showDefaultDialog(context)
            return
        }
        //审核版本
        if (AppConfig.isAuditVersion) {
            return
        }
        //当日缓存有签到数据 - 直接展示
        signData?.also {
            // Data loaded yesterday fails isToday and falls through to reset and refetch.
            if (lastSignTime > 0 && DateUtils.isToday(lastSignTime)) {
                val dialog = SignDialog(context)
                dialog.setSignBean(signData)
                dialog.show()
                return
            }
        }
        //当日无缓存 - 重置数据 - 请求数据
        reset()
        // isAuto false sends the callback back here, where lastSignTime now passes.
        requestSignData(context, true, false)
    }


    // 当日是否签到
    fun showTodaySign(context: Context) {
        if (!ParamProvider.isLoggedIn()) {
            return
        }
        //审核版本
        if (AppConfig.isAuditVersion) {
            return
        }
        //当日缓存有签到数据 - 直接展示
        signData?.also {
            // Already signed today means nothing is shown.
            if (!it.isTodaySign()) {
                val dialog = SignDialog(context)
                dialog.setSignBean(signData)
                dialog.show()
            }
        } ?: run {
            //无缓存数据 - 重置 - 请求
            reset()
            requestSignData(context, isNeedCallback = true, isAuto = true)
        }
    }

    fun requestSignData(context: Context, isNeedCallback: Boolean = false, isAuto: Boolean = false) {
        // A call made while a load is running returns silently, and its callback request is
        // dropped.
        if (!ParamProvider.isLoggedIn() || requesting) {
            return
        }
        requesting = true
        signModel.loadSignInfo { signBean, msg ->
            signBean?.also {
                signData = it
                signedToday = it.isTodaySign()
                lastSignTime = System.currentTimeMillis()
                // Refresh runs before the callback so the flag matches the new data.
                refreshSignState()
                //回调
                if (isNeedCallback) {
                    if (isAuto) {
                        showTodaySign(context)
                    } else {
                        showSignDialog(context)
                    }
                }
            } ?: run {
                // Toasts only for flows that asked for a callback.
                if (!TextUtils.isEmpty(msg) && isNeedCallback) {
                    ToastHelper.showLongToast(msg)
                }
            }
            // Cleared on both success and failure, after any re-entrant show call.
            requesting = false
        }

    }

    fun refreshSignState(): Boolean {
        when {
            !ParamProvider.isLoggedIn() -> signAvailable.value = true
            // False only when logged in, today is unsigned and no dialog was shown.
            signedToday || dialogShown -> signAvailable.value = true
            else -> signAvailable.value = false
        }
        // Returns false in every case.
        return false
    }

    // 获取当日签到奖励
    fun fetchSignAward(callback: ((Int) -> Unit)?) {
        if (!ParamProvider.isLoggedIn()) {
            return
        }
        // With no cached data, the safe call gives null and the text "null" is sent.
        signModel.loadSignInfoForDays(signData?.now_days.toString()) { bean, msg ->
            if (null != bean) {
                signData = bean
                //1.签到状态
                signedToday = signData?.isTodaySign() == true
                // A missing award passes 0.
                callback?.invoke(signData?.award?.free_time ?: 0)
                refreshSignState()
            } else if (!TextUtils.isEmpty(msg)) {
                ToastHelper.showLongToast(msg)
            }
        }
    }


    //重置
    fun reset() {
        signedToday = false
        dialogShown = false
        lastSignTime = 0L
        signData = null
        // A logged-in user now gets false, since both flags are cleared.
        refreshSignState()
    }
}
