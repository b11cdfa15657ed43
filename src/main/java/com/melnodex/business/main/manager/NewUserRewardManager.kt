/*
 * A singleton decides, once the user is logged in, whether to show the new-user red envelope
 * dialog. checkNewUserReward fetches the reward status, and a status other than 2 leads to
 * RedEnvelopeSplashDialog. When the dialog is shown, checkReward runs after it closes. When it is
 * not shown, because of the status, a blocked flag, a destroyed activity, a bad response or a
 * failed request, checkReward runs at once instead.
 */
package com.melnodex.business.main.manager

import android.text.TextUtils
import com.melnodex.business.app.base.BaseActivity
import com.melnodex.business.redenvelopes.dialog.RedEnvelopeSplashDialog
import org.json.JSONObject
import unnamed.ActivityUtils
import unnamed.ApiUrls
import unnamed.AppConfig
import unnamed.HttpClient
import unnamed.ParamProvider
import unnamed.RequestCallback

class NewUserRewardManager {
    companion object {
        private val lazyInstance: Lazy<NewUserRewardManager> = lazy(
            LazyThreadSafetyMode.SYNCHRONIZED) {
            NewUserRewardManager()
        }
        fun getInstance(): NewUserRewardManager = lazyInstance.value
    }
    var freeTime = 0

    /**
     * Nothing at all happens until a login.
     */
    fun checkNewUserReward(activity: BaseActivity){
        if(!ParamProvider.isLoggedIn()){
            return
        }
        HttpClient.get(ApiUrls.freshRewardIndexUrl,HashMap(),object : RequestCallback {
            override fun onSuccess(result: String) {
                // isShow ends up true only when a dialog was actually displayed.
                var isShow = false
                if(!TextUtils.isEmpty(result)){
                    try {
                        val json = JSONObject(result)
                        if("0".equals(json.optString("code"))){
                            val data = json.optJSONObject("data")
                            if(data != null){
                                // For example, status 2 means no dialog, while a missing status
                                // reads as -1 and a dialog is attempted.
                                isShow = data.optInt("status",-1) != 2
                                if(isShow){
                                    isShow = showRewardDialog(activity)
                                }
                            }
                        }
                    }catch (e: Exception){
                        e.printStackTrace()
                        // Any parse error counts as "not shown", so checkReward still runs.
                        isShow = false
                    }
                }
                // This makes checkReward run in place of the dialog, not alongside it.
                if(!isShow){
                    checkReward(activity)
                }
            }

            override fun onFailure(errorMsg: String) {
                checkReward(activity)

            }
        })
    }
    private fun showRewardDialog(activity: BaseActivity):Boolean{
        // Returning false here sends the caller on to checkReward, which runs the same check.
        if(ActivityUtils.isActivityDestroyed(activity)){
            return false
        }
        if(AppConfig.rewardBlocked){
            return false
        }

        val dialog = RedEnvelopeSplashDialog(activity)
        // checkReward is put off until the dialog closes, so it follows the dialog instead of
        // overlapping it.
        dialog.onCloseCallback = {
            checkReward(activity)
        }
        dialog.show()
        return true
    }
    private fun checkReward(activity: BaseActivity){
        if(AppConfig.rewardBlocked){
            return
        }
        if(ActivityUtils.isActivityDestroyed(activity)){
            return
        }

    }
}
