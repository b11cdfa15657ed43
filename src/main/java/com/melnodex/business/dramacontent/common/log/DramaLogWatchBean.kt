/*
 * Holds one watch record for logging as a Serializable value; every field is a nullable string
 * defaulting to null, except watchDuration, a Long defaulting to zero.
 */
package com.melnodex.business.dramacontent.common.log

import java.io.Serializable

data class DramaLogWatchBean(
    var startTime: String? = null,
    var endTime: String? = null,
    var episode: String? = null,
    var unlocked: String? = null,
    var watchDuration: Long = 0,
    var smallSource: String? = null,
    var bigSource: String? = null,
    var operate: String? = null,
    var videoDuration: String? = null
) :Serializable
