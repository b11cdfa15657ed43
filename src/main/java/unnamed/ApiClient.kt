/*
 * Builds a POST whose content type is chosen by isJson, runs it synchronously, and returns an
 * ApiResult instead of throwing.
 */
package unnamed

import com.melnodex.business.common.arch.ApiResult
import com.melnodex.business.common.arch.ResultException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

/**
 * Blocking POST of a ready body (JSON or form text) on HttpClient's OkHttp client; call it off the
 * main thread. Success carries the response text.
 */
object ApiClient {
    fun request(url: String, body: String, isJson: Boolean, connectTimeoutMs: Int = 0): ApiResult<String> {
        val type = if (isJson) "application/json; charset=utf-8" else "application/x-www-form-urlencoded"
        // A positive timeout derives a client from the shared one with only the connect timeout
        // changed. Zero or less uses the shared client as is.
        val client = if (connectTimeoutMs > 0) {
            HttpClient.httpClient.newBuilder().connectTimeout(connectTimeoutMs.toLong(), TimeUnit.MILLISECONDS).build()
        } else HttpClient.httpClient
        return try {
            val request = Request.Builder().url(url).post(body.toRequestBody(type.toMediaType())).build()
            // use closes the response once the body is read. A non-2xx status becomes an Error
            // whose code is the status, for example "404" with the message "HTTP 404".
            client.newCall(request).execute().use { response ->
                if (response.isSuccessful) ApiResult.Success(response.body?.string() ?: "")
                else ApiResult.Error(ResultException(response.code.toString(), "HTTP ${response.code}"))
            }
        } catch (e: Exception) {
            // Malformed URLs and I/O errors become an Error with an empty code and the exception
            // message.
            ApiResult.Error(ResultException("", e.message))
        }
    }
}
