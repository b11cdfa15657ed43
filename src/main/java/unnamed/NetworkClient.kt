/*
 * Turns HttpClient's callback into a suspend function that returns an ApiResult. send builds a
 * POST RequestParams that uses the given encoding for both request and response, then resumes the
 * coroutine from onSuccess or onFailure. requestPostString can also wrap send in a timeout.
 */
package unnamed

import com.melnodex.business.common.arch.ApiResult
import com.melnodex.business.common.arch.ResultException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/**
 * HttpClient request (common params, the given "e_p" / "e_j" encoding both ways) awaited in a
 * coroutine. Success carries the decoded response text; a timeout in ms above 0 bounds the wait.
 */
object NetworkClient {
    suspend fun requestPostString(url: String, params: HashMap<String, String>, requestType: String, timeout: Int): ApiResult<String?> {
        if (timeout > 0) {
            // withTimeoutOrNull cancels the suspended send after timeout ms and yields null, which
            // is mapped to an Error with the message "timeout"; for example, 3000 waits at most
            // three seconds. A timeout of zero or below waits without limit.
            return withTimeoutOrNull(timeout.toLong()) { send(url, params, requestType) }
                ?: ApiResult.Error(ResultException("", "timeout"))
        }
        return send(url, params, requestType)
    }

    private suspend fun send(url: String, params: HashMap<String, String>, encoding: String): ApiResult<String?> =
        suspendCancellableCoroutine { cont ->
            val request = RequestParams.RequestBuilder().setUrl(url).setParams(params).post()
                .setRequestEncoding(encoding).setResponseEncoding(encoding).build()
            HttpClient.send(request, object : RequestCallback {
                override fun onSuccess(content: String?) {
                    // The isActive check skips a callback that arrives after the coroutine was
                    // cancelled, for example by the timeout.
                    if (cont.isActive) cont.resume(ApiResult.Success(content))
                }

                override fun onFailure(error: String?) {
                    if (cont.isActive) cont.resume(ApiResult.Error(ResultException("", error)))
                }
            })
        }
}
