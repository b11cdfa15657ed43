/*
 * A process-wide singleton asks the server, on the first app open only, for a drama and a jump
 * target tied to the channel. It keeps the drama in memory and stores the jump URL and type
 * through SpUtils so that later reads can find them. state is 1 until the request finishes, 2
 * after a response with code "0", and 3 after any other outcome, which is also sent through
 * ReportSender. Callers read the stored values with getJumpUrl and getJumpType and then pass them
 * to isValidJump or jump.
 */
package com.melnodex.business.main.manager

import android.app.Activity
import com.melnodex.business.dramacontent.common.bean.DramaInfo
import org.json.JSONObject
import unnamed.Analytics
import unnamed.ApiUrls
import unnamed.FeatureGate
import unnamed.HttpClient
import unnamed.PageNavigator
import unnamed.ReportData
import unnamed.ReportSender
import unnamed.RequestCallback
import unnamed.SpUtils

class FirstDefaultJumpManager {
    companion object {
        /**
         * SYNCHRONIZED makes sure only one instance is created, even when several threads reach it
         * first at the same time.
         */
        private val lazyInstance: Lazy<FirstDefaultJumpManager> = lazy(
            LazyThreadSafetyMode.SYNCHRONIZED) {
            FirstDefaultJumpManager()
        }

        @JvmStatic
        fun getInstance(): FirstDefaultJumpManager = lazyInstance.value
    }
    var state = 1
        private set
    var dramaInfo: DramaInfo? = null
        private set

    public fun requestJump() {
        // On later launches no request is made, so state stays 1 and dramaInfo stays null.
        if(!FeatureGate.isFirstOpen()){
            return
        }
        HttpClient.get(ApiUrls.dramaIdForChannelUrl, HashMap(), object : RequestCallback {
            override fun onFailure(errorMsg: String?) {
                // Report type "2" marks a request failure, and "1" below marks a bad or non-zero
                // response.
                state = 3
                reportEvent(errorMsg,"2")

            }
            override fun onSuccess(result: String?) {
                state = 2
                try {
                    // An empty body, a code other than "0", or a parse exception all fall through
                    // to state 3 and a report.
                    if (!result.isNullOrEmpty()) {

                        val responseJson = JSONObject(result)
                        val code = responseJson.optString("code")
                        if (code == "0") {
                            state = 2
                            val responseData = responseJson.optJSONObject("data")
                            // If "data" is missing, all four values are null, yet the response
                            // still counts as a success.
                            val dramaId = responseData?.optString("drama_id")
                            val sourceFrom = responseData?.optString("source")
                            val jumpUrl = responseData?.optString("jump_url")
                            val jumpType = responseData?.optString("jump_type")
                            SpUtils.putString("key_channel_jump_url", jumpUrl)
                            SpUtils.putString("key_channel_jump_type", jumpType)
                            dramaInfo = DramaInfo()
                            dramaInfo?.id = dramaId
                            dramaInfo?.sourceFrom = sourceFrom
                            // Returning here skips the failure path below.
                            return
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                state = 3
                // The raw response body is used as the report message.
                reportEvent(result,"1")
            }
        })
    }
    private fun reportEvent(message: String?, type:String){
        val reportData = ReportData()
        reportData.code = "1"
        reportData.message = message
        reportData.type = type
        ReportSender.sendReport(reportData)
    }

    fun getJumpUrl(): String {
        // When nothing is stored the default is an empty string, which isValidJump rejects.
        return SpUtils.getString("key_channel_jump_url", "")
    }

    fun getJumpType(): String {
        return SpUtils.getString("key_channel_jump_type", "")
    }

    fun isValidJump(jumpType: String?, jumpUrl: String?): Boolean {
        // For example, ("1", a non-empty URL) gives true, while ("2", a URL) or ("1", "") gives
        // false.
        return jumpType != null && jumpType == "1" && !jumpUrl.isNullOrEmpty()
    }


    fun jump(context: Activity,jumpType:String?,jumpUrl: String?,requestCode:Int){
        // This is the same test as isValidJump; any other input does nothing, and no analytics
        // event is sent.
        if (jumpType != null && jumpType == "1" && !jumpUrl.isNullOrEmpty()) {
            // A positive requestCode opens the page for a result so the activity is told when it
            // returns; zero or a negative value opens it plainly.
            if (requestCode > 0) {
                PageNavigator.openH5ForResult(context,jumpUrl,requestCode)
            } else {
                PageNavigator.openH5(context, jumpUrl)
            }
            // The event is reported only when a page was actually opened.
            Analytics.reportEvent("100016")
        }
    }

}
