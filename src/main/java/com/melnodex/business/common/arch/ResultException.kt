/*
 * Exception with a string error code; its message comes from msg at construction, so assigning msg
 * later does not change it.
 */
package com.melnodex.business.common.arch

data class ResultException(
    var errCode: String?,
    var msg: String?,
    var realMsg: String? = null
) : Exception(msg) {}
