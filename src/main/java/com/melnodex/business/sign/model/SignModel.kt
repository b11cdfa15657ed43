/*
 * Requests sign-in data from the server and turns the reply into a SignBean. Both load methods
 * send the login token as "lt", read the reply's "code" and "message", and pass the "data" string
 * to parseSignBean. parseSignBean fills the bean's status, day count, item list and optional
 * award. Results reach the caller only through the nullable callback; when it is null the reply is
 * parsed and dropped.
 */
package com.melnodex.business.sign.model

import android.text.TextUtils
import com.melnodex.business.common.arch.BaseViewModel
import com.melnodex.business.sign.bean.SignBean
import com.melnodex.business.sign.bean.SignItemBean
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ApiUrls
import unnamed.HttpClient
import unnamed.JsonUtils
import unnamed.ParamProvider
import unnamed.RequestCallback

/**
 * description :
 * 签到相关
 */
class SignModel : BaseViewModel(){
    /**
     * Loads sign-in state for the current region. The callback receives (bean, null) on success.
     * It receives (null, null) for code "-10000", a transport failure or an unreadable reply, and (null, message) for
     * any other code.
     */
    fun loadSignInfo(callback: ((SignBean?, String?) -> Unit)?) {
        val params: MutableMap<String, String> = HashMap<String, String>()
        params["lt"] = ParamProvider.getLoginToken()
        HttpClient.get(ApiUrls.signIndexUrl, params, object : RequestCallback {
            override fun onSuccess(response: String?) {
                try {
                    val obj = JSONObject(response)
                    // optString returns an empty string for a missing key, so a reply without
                    // "code" matches neither branch and ends in the (null, message) call below.
                    val code = obj.optString("code")
                    val msg = obj.optString("message")

                    if ("0" == code) {
                        val bean = parseSignBean(obj.optString("data"))
                        // A "0" reply whose data is empty or unparseable gives a null bean and
                        // falls through to the (null, msg) call, so a success without usable data
                        // is reported like an error.
                        if (bean != null) {
                            callback?.invoke(bean, null)
                            return
                        }
                    } else if ("-10000" == code) {
                        callback?.invoke(null, null)
                        return
                    }
                    callback?.invoke(null, msg)
                } catch (e: Exception) {
                    // Reached when the response cannot be parsed as a JSON object, because the
                    // JSONObject constructor throws.
                    e.printStackTrace()
                    callback?.invoke(null, null)
                }
            }

            override fun onFailure(response: String?) {
                callback?.invoke(null, null)
            }
        })
    }

    /**
     * Handles the request and reply like loadSignInfo, but sends them to signUrl with the extra
     * "now_days" parameter; the callback receives the same three kinds of result.
     */
    fun loadSignInfoForDays(
        now_days: String,
        callback: ((SignBean?, String?) -> Unit)?
    ) {
        val params: MutableMap<String, String> = HashMap()
        params["lt"] = ParamProvider.getLoginToken()
        params["now_days"] = now_days
        HttpClient.get(ApiUrls.signUrl, params, object : RequestCallback {
            override fun onSuccess(response: String?) {
                try {
                    val obj = JSONObject(response)
                    val code = obj.optString("code")
                    val msg = obj.optString("message")
                    if ("0" == code) {
                        val bean = parseSignBean(obj.optString("data"))
                        if (bean != null) {
                            callback?.invoke(bean, null)
                            return
                        }
                    } else if ("-10000" == code) {
                        callback?.invoke(null, null)
                        return
                    }
                    callback?.invoke(null, msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                    callback?.invoke(null, null)
                }
            }

            override fun onFailure(response: String?) {
                callback?.invoke(null, null)
            }
        })
    }

    /**
     * Returns null only when data is empty or is not a JSON object. Once the bean exists, a later
     * exception in parsing is caught and the partly filled bean is still returned.
     */
    private fun parseSignBean(data: String): SignBean? {
        var signBean: SignBean? = null
        try {
            if (!TextUtils.isEmpty(data)) {
                val json = JSONObject(data)
                signBean = SignBean()
                // optInt yields 0 when a field is missing or not numeric.
                signBean.sign_status = json.optInt("sign_status")
                signBean.now_days = json.optInt("now_days")
                val signListArray: JSONArray? = json.optJSONArray("sign_list")
                // A missing or empty "sign_list" leaves the bean's list unassigned rather than
                // setting it to an empty list.
                if (signListArray != null && signListArray.length() > 0) {
                    val signList: MutableList<SignItemBean> = ArrayList<SignItemBean>()
                    for (i in 0 until signListArray.length()) {
                        val item =
                            JsonUtils.fromJson(
                                signListArray.optString(i),
                                SignItemBean::class.java
                            )
                        // An entry that fromJson does not turn into an item is skipped, but its
                        // index still counts: if index 1 fails, the list holds days 1 and 3.
                        if (item != null) {
                            item.day = i + 1 // day 从 1 开始
                            signList.add(item)
                        }
                    }
                    signBean.sign_list = signList
                }

                // The award uses the same item type. When "award" is absent, optString passes an
                // empty string, and the bean's award is replaced only by a non-null result.
                val award = JsonUtils.fromJson(
                    json.optString("award")
                    , SignItemBean::class.java
                )
                if (award != null) {
                    signBean.award = award
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return signBean
    }
}
