/*
 * Dispose result that detaches the subtitle cue listener from the controller's player when its
 * effect leaves.
 */
package com.example.cyravio.tv.vod

import androidx.compose.runtime.DisposableEffectResult
import com.cyravio.core.player.CyraVioController

class SubtitleListenerDisposable(
    private val controller: CyraVioController,
    private val subtitleListener: SubtitleCueListener
) : DisposableEffectResult {
    override fun dispose() {
        controller.exoPlayer.removeListener(subtitleListener)
    }
}
