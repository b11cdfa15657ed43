/*
 * Holds one list entry: its item type and an optional list of dramas.
 */
package com.melnodex.business.main.bean

import com.melnodex.business.dramacontent.common.bean.DramaInfo
import java.io.Serializable

data class DramaItem(var itemType:Int,var dramaList: List<DramaInfo>? = null): Serializable
