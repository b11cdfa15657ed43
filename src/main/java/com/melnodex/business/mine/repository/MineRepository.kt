/*
 * Requests base info by posting the login token to ApiUrls.appUpdateUrl as an e_p request, then
 * unwraps the reply. Both success and failure are first folded into a BaseModel so that
 * handleResponse sees one shape. The ApiResult it returns then picks between the returned string
 * and null.
 */
package com.melnodex.business.mine.repository

import com.melnodex.business.common.arch.ApiResult
import com.melnodex.business.common.arch.BaseModel
import com.melnodex.business.common.arch.BaseRepository
import unnamed.ApiUrls
import unnamed.JsonUtils
import unnamed.NetworkClient
import unnamed.ParamProvider

class MineRepository : BaseRepository() {

    suspend fun getBaseInfo(): String? {
        val params = hashMapOf<String, String>()
        params["lt"] = ParamProvider.getLoginToken()
        val requestType = "e_p"
        val result = NetworkClient.requestPostString(ApiUrls.appUpdateUrl, params, requestType, 0)
        // Parse the raw response; an empty or unparsable body becomes an error model
        val baseModel: BaseModel<String> = when (result) {
            is ApiResult.Success -> {
                val json = result.data
                val model = json?.takeIf { it.isNotEmpty() }?.let {
                    JsonUtils.fromJson<BaseModel<String>>(it, BaseModelTypeToken().type)
                        ?: BaseModel(-65535, "")
                } ?: BaseModel(-65535, "")
                if (requestType == "e_j" && !model.msg.isNullOrEmpty()) {
                    model.message = model.msg
                }
                model
            }
            is ApiResult.Error -> BaseModel(-1, result.exception.msg ?: "")
        }
        val response = handleResponse(baseModel)
        return when (response) {
            is ApiResult.Success -> response.data
            is ApiResult.Error -> null
        }
    }
}
