package unnamed

import com.melnodex.business.common.arch.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.URLEncoder

/**
 * POST without the app's param encoding: a JSON body (params then go in the query) or the params
 * as a form. Success carries the raw response text.
 */
object PostClient {
    suspend fun post(url: String, params: HashMap<String, String>, jsonBody: String?, connectTimeout: Int): ApiResult<String?> =
        withContext(Dispatchers.IO) {
            val form = params.entries.joinToString("&") {
                URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
            }
            if (jsonBody == null) {
                ApiClient.request(url, form, false, connectTimeout)
            } else {
                val target = if (form.isEmpty()) url else url + (if (url.contains('?')) "&" else "?") + form
                ApiClient.request(target, jsonBody, true, connectTimeout)
            }
        }
}
