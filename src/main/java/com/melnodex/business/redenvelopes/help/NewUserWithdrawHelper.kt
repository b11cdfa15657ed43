/*
 * Plays a rewarded video for a new user and, if the ad is fully watched, asks the reward endpoint
 * for free time. watchVideoV2 runs in the activity's lifecycleScope and waits for
 * VideoAdFactory.watchNewUserVideo. On status 0 it calls requestFreeTime. RewardTimeCallback then
 * parses the JSON reply, stores free_time in NewUserRewardManager and starts FreeTimeManager with
 * the same value. A timer dialog is shown only after the reward is granted. On every other outcome
 * closeDialog runs directly; after a grant it runs when the timer dialog is dismissed.
 */
package com.melnodex.business.redenvelopes.help

import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import com.melnodex.business.ad.factory.VideoAdFactory
import com.melnodex.business.app.base.BaseActivity
import com.melnodex.business.main.manager.FreeTimeManager
import com.melnodex.business.main.manager.NewUserRewardManager
import com.melnodex.business.redenvelopes.dialog.RedEnvelopeTimerDialog
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.ActivityUtils
import unnamed.ApiUrls
import unnamed.HttpClient
import unnamed.ParamProvider
import unnamed.RequestCallback
import unnamed.ToastHelper

class NewUserWithdrawHelper(private val mBaseActivity: BaseActivity) {

    fun watchVideoV2(closeDialog: (() -> Unit)?) {
        // The check runs before launching, so a destroyed activity never starts an ad, but the
        // caller's dialog is still closed.
        if (ActivityUtils.isActivityDestroyed(mBaseActivity)) {
            closeDialog?.invoke()
            return
        }
        mBaseActivity.lifecycleScope.launch {
            val videoAdOpResult = VideoAdFactory.watchNewUserVideo(
                mBaseActivity,
                "rewardvideoxrhb"
            )
            // Status 0 means the ad was watched to the end. Status 2 gets its own retry toast, and
            // any other value gets a generic failure toast.
            if (videoAdOpResult.status == 0) {
                requestFreeTime { success ->
                    if (success) {
                        val timerDialog = RedEnvelopeTimerDialog(mBaseActivity)
                        // closeDialog waits until the timer dialog is dismissed, so the caller's
                        // dialog stays open while the timer is shown.
                        timerDialog.onDismissCallback = {
                            closeDialog?.invoke()
                        }
                        timerDialog.show()
                    } else {
                        closeDialog?.invoke()
                    }
                }
            } else {
                if (videoAdOpResult.status == 2) {
                    ToastHelper.showLongToast("未看完广告，请重试")
                } else {
                    ToastHelper.showLongToast("视频不见了，请下次再试")
                }
                closeDialog?.invoke()
            }
        }
    }

    /**
     * Sends the login token as "lt". With a null callback the request is still made and its result
     * is ignored.
     */
    fun requestFreeTime(callback: ((Boolean) -> Unit)?) {
        val params: MutableMap<String, String> = HashMap()
        params["lt"] = ParamProvider.getLoginToken()
        HttpClient.get(ApiUrls.markRewardUrl, params, RewardTimeCallback(callback))
    }

    class RewardTimeCallback(private val callback: ((Boolean) -> Unit)?) : RequestCallback {

        override fun onSuccess(result: String) {
            if (!TextUtils.isEmpty(result)) {
                try {
                    val json = JSONObject(result)
                    // Success needs code "0" as a string plus a non-null data object. For example,
                    // {"code":"0","data":{"free_time":300}} stores 300 and starts the timer with
                    // 300. A missing free_time becomes 0 through optInt.
                    if ("0" == json.optString("code")) {
                        val data = json.optJSONObject("data")
                        if (data != null) {
                            val timeDuration = data.optInt("free_time")
                            NewUserRewardManager.getInstance().freeTime = timeDuration
                            FreeTimeManager.getInstance().start(timeDuration, true)
                            callback?.invoke(true)
                            // The return skips the false fallback. An empty body, another code,
                            // missing data or a parse exception all fall through to false.
                            return
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            callback?.invoke(false)
        }

        override fun onFailure(errorMsg: String) {
            callback?.invoke(false)
        }
    }
}
