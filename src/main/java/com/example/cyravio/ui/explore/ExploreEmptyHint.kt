/*
 * Shows an empty-list placeholder: Search mode gets a no-results text, and every other mode gets a
 * hint to add favorites.
 */
package com.example.cyravio.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.example.cyravio.ExploreMode

internal class ExploreEmptyHint(private val mode: ExploreMode) {
    @Composable operator fun invoke(s: LazyItemScope) {
        Hint(if (mode == ExploreMode.Search) "Nema rezultata." else "Lista je prazna. Dodaj favorite tokom gledanja.")
    }
}
