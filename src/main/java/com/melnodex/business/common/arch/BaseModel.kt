/*
 * Serializable response envelope with a code, two mutable messages that default to empty, and
 * optional data.
 */
package com.melnodex.business.common.arch

import java.io.Serializable

data class BaseModel<T>(
    val code: Int,
    var message: String = "",
    var msg:String="",
    val data: T? = null,
) : Serializable
