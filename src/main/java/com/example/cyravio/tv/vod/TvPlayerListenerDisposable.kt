/*
 * Dispose result that detaches the VOD player listener from the controller's player when its
 * effect leaves.
 */
package com.example.cyravio.tv.vod

import androidx.compose.runtime.DisposableEffectResult
import com.cyravio.core.player.CyraVioController

internal class TvPlayerListenerDisposable(
    private val controller: CyraVioController,
    private val listener: TvVodPlayerListener
) : DisposableEffectResult {
    override fun dispose() {
        controller.exoPlayer.removeListener(listener)
    }
}
