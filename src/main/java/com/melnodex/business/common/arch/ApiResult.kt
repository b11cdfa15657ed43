package com.melnodex.business.common.arch

/**
 * Outcome of a repository call: [Success] with its data or [Error] with a [ResultException].
 */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()
    /**
     * Typed as ApiResult<Nothing>, so one Error fits any ApiResult<T> through the covariant T.
     */
    data class Error(val exception: ResultException) : ApiResult<Nothing>()
}
