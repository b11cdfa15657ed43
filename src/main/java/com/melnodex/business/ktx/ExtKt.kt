/*
 * Small helpers. One parses a string into a JSONObject and returns an empty object when any
 * exception is thrown. The other sets a span on a SpannableString and returns the same instance so
 * calls can be chained.
 */
package com.melnodex.business.ktx

import android.text.SpannableString
import android.text.Spanned
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.json.JSONObject

private val scope = CoroutineScope(Job())

fun String.parseJsonOrEmpty() =
    try {
        JSONObject(this)
    } catch (e: Exception) {
        JSONObject()
    }

fun SpannableString.applySpan(
    span: Any,
    start: Int,
    end: Int
): SpannableString {
    setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return this
}
