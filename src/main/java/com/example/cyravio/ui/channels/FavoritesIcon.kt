/*
 * Draws the favorites filter icon. It shows a filled star tinted OrangeBright when the shared
 * favorites-only flag is true, and an outlined white star otherwise.
 */
package com.example.cyravio.ui.channels

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class FavoritesIcon(
    private val favoritesOnlyDelegate: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Icon and tint read the same state value, so they switch together on each recomposition.
        Icon(if (favoritesOnlyDelegate.value) Icons.Default.Star else Icons.Outlined.StarBorder, "Favoriti", tint = if (
                favoritesOnlyDelegate.value
        ) OrangeBright else Color.White)
    }
}
