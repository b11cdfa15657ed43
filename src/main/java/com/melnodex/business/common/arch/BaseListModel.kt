/*
 * Serializable response envelope holding a code, a message and an optional list that defaults to
 * null.
 */
package com.melnodex.business.common.arch

import java.io.Serializable

data class BaseListModel<T>(
    val code: Int,
    val message: String,
    val data: List<T>? = null,
) : Serializable
