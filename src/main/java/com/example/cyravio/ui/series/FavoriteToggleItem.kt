package com.example.cyravio.ui.series

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Lazy list item with the button that adds the series to or removes it from the favorites. */
internal class FavoriteToggleItem(
    private val onToggleFavorite: () -> Unit,
    private val isFavorite: Boolean,
    ) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Button(
            onClick = onToggleFavorite,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp)
            ) {
            // isFavorite is fixed at construction and a click only calls onToggleFavorite, so the
            // label flips only once the caller rebuilds this item with the new value.
            Text(text = if (isFavorite) "★ UKLONI IZ OMILJENIH" else "☆ DODAJ U OMILJENE")
        }
    }
}
