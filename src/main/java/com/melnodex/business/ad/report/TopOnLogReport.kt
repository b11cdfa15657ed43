/*
 * Buffers ad event JSON in a local database and uploads it in batches. addLog stores each entry
 * and starts an upload once more than 10 are waiting; activity starts also trigger uploads. A
 * single in-memory flag keeps upload runs from overlapping. Rows are deleted only after the server
 * reports status "0", so failed batches stay for a later attempt.
 */
package com.melnodex.business.ad.report

import com.google.gson.reflect.TypeToken
import com.melnodex.business.ad.report.db.TopOnLog
import com.melnodex.business.ad.report.db.TopOnLogDao
import com.melnodex.business.ad.report.db.TopOnLogDatabase
import com.melnodex.business.common.arch.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import unnamed.ApiClient
import unnamed.ApiUrls
import unnamed.JsonUtils
import unnamed.ParamProvider

object TopOnLogReport {

    /**
     * Set before the coroutine starts and cleared at the end of its IO block, so calls made during
     * an upload are dropped rather than queued.
     */
    private var uploading = false
    private val database: TopOnLogDao = TopOnLogDatabase.getDatabase().getDao()

    fun addLog(logContent: String) {
        // The insert runs on the caller's thread, before the count check, so the new row is
        // included in the count.
        database.insertLog(TopOnLog(0, logContent))
        MainScope().launch {
            // More than 10 stored rows triggers an upload. Exactly 10 does not.
            if (database.countLogs() > 10) {
                uploadTopOnLog()
            }
        }
    }

    fun uploadTopOnLog() {
        if (uploading) {
            return
        }
        uploading = true
        MainScope().launch {
            withContext(Dispatchers.IO) {
                // Only one batch is read per run. Rows beyond it wait for the next trigger.
                val list = database.queryLogs(10)
                if (!list.isNullOrEmpty()) {
                    val logList = arrayListOf<Any>()
                    for (topOnLog in list) {
                        // A row with null content is left out of the payload, but it is still in
                        // list. It is therefore deleted along with the others on success.
                        val json = topOnLog.content ?: continue
                        logList.add(JsonUtils.fromJson(json, object : TypeToken<MutableMap<String, Any>?>() {}.type))
                    }
                    val paramMap = HashMap<String, Any>()
                    paramMap["content"] = logList
                    paramMap["param"] = ParamProvider.getAppCommonParamMap()

                    val url = ApiUrls.toponLogUrl
                    val result = ApiClient.request(url, JsonUtils.mapToJsonNoHtmlEscaping(paramMap), true)
                    // Success requires both an ApiResult.Success and a response body whose
                    // "status" is "0". A non-string body or invalid JSON is caught and counts as
                    // failure.
                    if (result is ApiResult.Success<*>) {
                        var success = false
                        try {
                            val resultJson = result.data as String
                            val resultObj = JSONObject(resultJson)
                            val status = resultObj.optString("status")
                            if ("0" == status) {
                                success = true
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        if (success) {
                            for (topOnLog in list) {
                                database.delete(topOnLog)
                            }
                        }
                    }
                }
                // Reached even when the batch is empty or the upload failed, so the next trigger
                // can try again.
                uploading = false
            }
        }
    }
}
