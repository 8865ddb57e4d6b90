/*
 * Lenient JSON helpers for Xtream answers. parseObject turns unparsable text or a non-object body
 * into XtreamCodesException with the caller's message. The read functions accept a field written
 * either as a string or as a number, and return null instead of throwing.
 */
package com.cyravio.core.data.remote

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/** Shared JSON reading for the Xtream clients: panels mix strings and numbers for the same field. */
internal object XtreamJsonUtils {
    /**
     * Unknown keys are ignored and loosely formed input is accepted, so small differences between
     * panels do not make decoding fail.
     */
    val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        explicitNulls = false
        coerceInputValues = true
    }

    fun parseObject(raw: String, errorMessage: String): JsonObject =
        runCatching { json.parseToJsonElement(raw) }.getOrNull() as? JsonObject
            ?: throw XtreamCodesException(errorMessage)

    fun readString(element: JsonElement?): String? = (element as? JsonPrimitive)?.contentOrNull

    fun readInt(element: JsonElement?): Int? {
        val value = readString(element)?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        // Accepts "12", 12 and "12.0"; "12.7" becomes 12 by truncation, and text that is not a
        // number gives null.
        return value.toIntOrNull() ?: value.toDoubleOrNull()?.toInt()
    }

    /** backdrop_path is a string or an array of strings: the first non-blank one. */
    fun readBackdrop(element: JsonElement?): String? = when (element) {
        is JsonArray -> element.firstNotNullOfOrNull { item -> readString(item)?.takeIf { it.isNotBlank() } }
        else -> readString(element)?.takeIf { it.isNotBlank() }
    }

    /**
     * Returns the first key in list order whose value is a non-blank string; a null obj gives
     * null.
     */
    fun firstString(obj: JsonObject?, keys: List<String>): String? =
        obj?.let { keys.firstNotNullOfOrNull { key -> readString(it[key])?.takeIf { value -> value.isNotBlank() } } }
}
