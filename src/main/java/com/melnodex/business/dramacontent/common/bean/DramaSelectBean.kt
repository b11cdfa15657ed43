/*
 * Holds the selected position and ad-unlock option as a Serializable value, defaulting to index
 * zero and no unlock.
 */
package com.melnodex.business.dramacontent.common.bean

import java.io.Serializable

data class DramaSelectBean(
    var selectIndex: Int = 0,               // 选中播放的position
    var directWatchAdToUnlock: Boolean = false, // 当前option是否可以直接看广告解锁
):Serializable
