package com.cyravio.core.player

/**
 * What CyraVioController reports to the screens. Error is final when isFatal is true (no retry
 * follows); Reconnecting carries the retry number and the retry budget.
 */
sealed class PlaybackState {
    data object Idle : PlaybackState()
    data object Buffering : PlaybackState()
    data object Prepared : PlaybackState()
    data object Playing : PlaybackState()
    data object Ended : PlaybackState()
    data class Reconnecting(val attempt: Int, val maxAttempts: Int) : PlaybackState()
    data class Error(val message: String, val isFatal: Boolean) : PlaybackState()
}
