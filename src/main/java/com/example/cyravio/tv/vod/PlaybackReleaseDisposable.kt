/*
 * Serves as the dispose result of a Compose effect. When the effect leaves, it may record playback
 * progress and then releases the player.
 */
package com.example.cyravio.tv.vod

import androidx.compose.runtime.DisposableEffectResult
import com.example.cyravio.data.preferences.AppSettingsStore
import com.example.cyravio.data.preferences.PlaybackHistoryStore
import com.cyravio.core.player.CyraVioController

class PlaybackReleaseDisposable(
    private val appSettings: AppSettingsStore,
    private val playbackHistory: PlaybackHistoryStore,
    private val streamUrl: String,
    private val title: String,
    private val controller: CyraVioController,
    private val historyRef: PlaybackHistoryStore.ContentRef?
) : DisposableEffectResult {
    override fun dispose() {
        // History is written only when the rememberPlayback setting is on, but the player is
        // released either way.
        if (appSettings.rememberPlayback) {
            playbackHistory.save(
                streamUrl,
                title,
                controller.exoPlayer.currentPosition.coerceAtLeast(0L),
                controller.exoPlayer.duration.takeIf { it > 0L } ?: 0L,
                historyRef
            )
        }
        // Release runs after the save, because the save reads position and duration from the
        // player.
        controller.release()
    }
}
