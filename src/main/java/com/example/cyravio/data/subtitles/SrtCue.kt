/*
 * Holds one timed subtitle cue: its start, end and text.
 */
package com.example.cyravio.data.subtitles

data class SrtCue(val startMs: Long, val endMs: Long, val text: String)
