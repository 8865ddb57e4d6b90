/*
 * Renders one category chip of a lazy list by its index into items, reading both shared focus
 * states on each recomposition.
 */
package com.example.cyravio.tv.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.cyravio.core.domain.model.ChannelCategory

internal class CategoryChipContent(
    private val items: List<ChannelCategory>,
    private val focusArea: MutableIntState,
    private val selectedCategory: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val category = items[index]

        // Category index 2 is highlighted when selectedCategory is 3, because selection 0 belongs
        // to the separate fixed chip.
        TvSeriesCategoryChip(
            category.name,
            focusArea.intValue == 0 && selectedCategory.intValue == index + 1,
        )
    }
}
