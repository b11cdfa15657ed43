/*
 * Sealed pair of serializable envelopes, one for a single item and one for a list, so a when over
 * DataModel covers exactly these two cases; unlike the top-level models, every field is required.
 */
package com.melnodex.business.common.arch

import java.io.Serializable

sealed class DataModel<T> {
    data class BaseModel<T>(
        val code: Int,
        val message: String,
        val msg:String,
        val data: T,
    ) : DataModel<T>(), Serializable

    data class BaseListModel<T>(
        val code: Int,
        val message: String,
        val msg:String,
        val data: List<T>?,
    ) : DataModel<T>(), Serializable
}
