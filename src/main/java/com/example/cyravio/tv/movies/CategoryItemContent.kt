/*
 * Renders one chip of the category row from a list and an index. It ties the chip's selected look,
 * focus tracking and click action to state objects that the caller passes in.
 */
package com.example.cyravio.tv.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import com.example.cyravio.ui.movies.MoviesViewModel
import com.cyravio.core.domain.model.ChannelCategory

/** One chip per category in the category row. */
@Composable
internal fun LazyItemScope.CategoryItemContent(
    items: List<ChannelCategory>,
    index: Int,
    viewModel: MoviesViewModel,
    selectedCategoryId: MutableState<String?>,
    focusArea: MutableState<MovieFocusArea>,
) {
    val category = items[index]
    val label = category.name
    // A null id means the all-categories chip is chosen, so in that case no category chip is
    // selected.
    val selected = selectedCategoryId.value == category.id
    // Remembered with no keys, so the handler built on first composition stays with this item.
    val focusHandler = remember { CategoryFocusChangeHandler(focusArea) }
    val focusModifier = Modifier.onFocusChanged(focusHandler)
    // Rebuilt only when the category or the view model changes, so a click always loads the
    // category this chip now shows.
    val onClick = remember(category, viewModel) {
        CategoryClickHandler(category, viewModel, selectedCategoryId)
    }
    TvCategoryChip(
        label,
        selected,
        focusModifier,
        onClick,
    )
}
