/*
 * Turns backend responses into ApiResult values for subclasses. handleResponse and
 * handleListResponse map an already parsed model by its numeric code. Before building the result,
 * they run an optional success or error block inside the same coroutine scope. requestPostString
 * posts through PostClient itself, parses the returned text as JSON and maps the string code field
 * the same way. Both paths treat 200 and 0 as success.
 */
package com.melnodex.business.common.arch

import com.melnodex.business.ktx.parseJsonOrEmpty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import unnamed.PostClient
import unnamed.StringUtils

open class BaseRepository {

    suspend fun <T> handleResponse(
        baseModel: BaseModel<out T>,
        successBlock: (suspend CoroutineScope.() -> Unit)? = null,
        errorBlock: (suspend CoroutineScope.() -> Unit)? = null
    ): ApiResult<T?> {
        return coroutineScope {
            // Both 200 and 0 count as success; any other code, e.g. 500, runs errorBlock and wraps
            // the code as the text "500" with the model's message.
            if (baseModel.code == 200 || baseModel.code == 0) {
                successBlock?.let { it() }
                ApiResult.Success(baseModel.data)
            } else {
                errorBlock?.let { it() }
                ApiResult.Error(ResultException(baseModel.code.toString(), baseModel.message))
            }
        }
    }

    suspend fun <T> handleListResponse(
        baseModel: BaseListModel<out T>,
        successBlock: (suspend CoroutineScope.() -> Unit)? = null,
        errorBlock: (suspend CoroutineScope.() -> Unit)? = null
    ): ApiResult<List<T>?> {
        // Same mapping as handleResponse, but the success value is the model's list, which may
        // itself be null.
        return coroutineScope {
            if (baseModel.code == 200 || baseModel.code == 0) {
                successBlock?.let { it() }
                ApiResult.Success(baseModel.data)
            } else {
                errorBlock?.let { it() }
                ApiResult.Error(ResultException(baseModel.code.toString(), baseModel.message))
            }
        }
    }

    /**
     * Posts the request and returns the `data` field when `code` is "200" or "0".
     */
    protected suspend fun requestPostString(
        url: String,
        paramMap: MutableMap<String, String>,
        jsonObject: String?,
        connectTimeOut: Int
    ): ApiResult<String?> {
        when (val result =
            PostClient.post(url, paramMap as HashMap<String, String>, jsonObject, connectTimeOut)) {
            is ApiResult.Success -> {
                val data = result.data
                if (StringUtils.isNotEmpty(data)) {
                    val jsonData = data?.parseJsonOrEmpty()
                    val code = jsonData?.optString("code")
                    // The code is compared as a string, so a numeric 200 in the JSON still matches
                    // through optString. On success only the data field is returned, as text.
                    if (code == "200" || code == "0") {
                        val msgData: String? = jsonData!!.optString("data")
                        return ApiResult.Success(msgData)
                    } else {
                        // The error text comes from message, falling back to msg when message is
                        // empty.
                        var msg = jsonData?.optString("message")
                        if (StringUtils.isEmpty(msg)) {
                            msg = jsonData?.optString("msg")
                        }
                        return ApiResult.Error(
                            ResultException(
                                code,
                                msg
                            )
                        )
                    }
                }
            }

            is ApiResult.Error -> {
                // A transport failure keeps only the client's message and carries an empty code.
                return ApiResult.Error(
                    ResultException(
                        "",
                        result.exception.msg ?: ""
                    )
                )
            }
        }
        // Reached only when the post succeeded but returned empty text.
        return ApiResult.Error(ResultException("", ""))
    }
}
