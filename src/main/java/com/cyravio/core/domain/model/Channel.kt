/*
 * A live channel from either the Xtream or the M3U reader; catchUpDays 0 means there are no
 * archive days.
 */
package com.cyravio.core.domain.model

data class Channel(
    val id: String,
    val name: String,
    val streamUrl: String = "",
    val logoUrl: String? = null,
    val categoryId: String? = null,
    val categoryName: String? = null,
    val catchUpDays: Int = 0,
    val epgChannelId: String? = null
)
