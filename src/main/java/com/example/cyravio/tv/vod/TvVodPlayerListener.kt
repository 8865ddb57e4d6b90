/*
 * Player listener that passes track changes to updateTracks with the audio and subtitle track
 * states. It also copies the playing flag into the isPlaying state.
 */
package com.example.cyravio.tv.vod

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.common.Tracks

internal class TvVodPlayerListener(
    private val mediaAudioTracks: MutableState<List<TvTrackItem>>,
    private val mediaSubtitleTracks: MutableState<List<TvTrackItem>>,
    private val isPlaying: MutableState<Boolean>
) : Player.Listener {
    override fun onTracksChanged(tracks: Tracks) {
        updateTracks(mediaAudioTracks, mediaSubtitleTracks, tracks)
    }

    override fun onIsPlayingChanged(playing: Boolean) {
        isPlaying.value = playing
    }
}
