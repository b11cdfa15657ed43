/*
 * Pairs a tab label with its source; both default to empty rather than null.
 */
package com.melnodex.business.dramacontent.common.bean

import java.io.Serializable

data class DramaTab(
    var label: String? = "",
    var source: String? = ""
):Serializable
