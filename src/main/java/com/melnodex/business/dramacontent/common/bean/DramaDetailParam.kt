/*
 * Bundles the jump source, category, current duration, drama info and second-jump data as one
 * Serializable value, so DramaInfo must also be Serializable.
 */
package com.melnodex.business.dramacontent.common.bean

import java.io.Serializable

data class DramaDetailParam(
    var jumpFrom: String? = "",
    var category: String? = "",
    var currentDuration: Int = 0,
    var dramaInfo: DramaInfo? = null,
    var secondJumpType: String? = "",
    var secondJumpUrl: String? = "",
):Serializable
