/*
 * Immutable event payload that pairs a numeric code with optional content of any type.
 */
package com.melnodex.business.livedatabus

/**
 * @description: 消息实体
 */
data class LiveEvent(val code: Int, val content: Any?) {
    override fun toString(): String {
        return "Event(code=$code, content=$content)"
    }
}
