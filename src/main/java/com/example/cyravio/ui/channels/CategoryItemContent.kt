/*
 * Draws the category at a list index as a chip bound to a shared selected-category state.
 */
package com.example.cyravio.ui.channels

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CategoryItemContent(
    private val items: List<String>,
    private val categoryDelegate: MutableState<String>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val cat = items[index]
        val sel = cat == categoryDelegate.value
        // Tapping writes this category into the shared state, so every chip reading it recomposes
        // and only the equal string shows as selected.
        CategoryChip(cat, sel) { categoryDelegate.value = cat }
    }
}
