/*
 * Dispose result that shows the system bars again when its effect leaves the composition.
 */
package com.example.cyravio.tv.vod

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

class SystemBarsRestorer(
    private val activity: Activity?
) : DisposableEffectResult {
    override fun dispose() {
        // With a null activity, nothing is restored.
        activity?.let { safeActivity ->
            WindowCompat.getInsetsController(safeActivity.window, safeActivity.window.decorView)
                .show(WindowInsetsCompat.Type.systemBars())
        }
    }
}
