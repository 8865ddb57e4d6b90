/*
 * Mirrors the player's current cue text into a Compose text state.
 */
package com.example.cyravio.tv.vod

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.common.text.CueGroup
import com.example.cyravio.data.subtitles.SubtitleSpeechFilter

class SubtitleCueListener(
    private val nativeSubtitleText: MutableState<String>
) : Player.Listener {
    override fun onCues(cueGroup: CueGroup) {
        // Cues without text are dropped and the rest are joined with newlines. An empty group
        // passes an empty string to clean.
        nativeSubtitleText.value =
            SubtitleSpeechFilter.clean(cueGroup.cues.mapNotNull { it.text?.toString() }.joinToString("\n"))
    }
}
