/*
 * One catch-up programme entry: a title, start and end times in milliseconds, a start token, and
 * time-slot and server-archive flags.
 */
package com.cyravio.core.domain.model

data class CatchUpProgram(
    val id: String = "",
    val title: String,
    val description: String? = null,
    val startTimeMillis: Long,
    val endTimeMillis: Long,
    val startToken: String,
    val isTimeSlot: Boolean = false,
    val serverArchiveConfirmed: Boolean = false,
    val serverArchiveStatus: String? = null
)
