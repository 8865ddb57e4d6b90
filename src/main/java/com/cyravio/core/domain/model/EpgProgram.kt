/*
 * One programme-guide entry for a channel, bounded by start and end times in milliseconds.
 */
package com.cyravio.core.domain.model

data class EpgProgram(
    val channelId: String,
    val title: String,
    val description: String?,
    val startTimeMillis: Long,
    val endTimeMillis: Long
)
