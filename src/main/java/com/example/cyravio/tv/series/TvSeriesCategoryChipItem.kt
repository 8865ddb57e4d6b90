/*
 * Renders the fixed leading chip of the category row, which owns selection index 0 and is
 * highlighted only when focus area 0 is active and selectedCategory is 0.
 */
package com.example.cyravio.tv.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

internal class TvSeriesCategoryChipItem(
    private val focusArea: MutableIntState,
    private val selectedCategory: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        TvSeriesCategoryChip(
            "SVE",
            focusArea.intValue == 0 && selectedCategory.intValue == 0,
        )
    }
}
