/*
 * Serializable data holder for a local push: an Int gowhere plus optional title, content, img, url
 * and extra strings.
 */
package com.melnodex.common.bean

import java.io.Serializable

data class LocalPushBean(
    var gowhere: Int = 0,
    var title: String? = null,
    var content: String? = null,
    var img: String? = null,
    var url: String? = null,
    var extra : String? = null,
) : Serializable
