/*
 * Renders fixed button label text; the RowScope receiver means it can only be called inside row
 * content lambdas.
 */
package com.example.cyravio.ui.xtream

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.LiveTvButtonLabel() {
    Text("LIVE TV")
}
