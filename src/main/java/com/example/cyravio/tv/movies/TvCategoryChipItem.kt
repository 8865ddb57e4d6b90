/*
 * Renders the leading chip of the category row, which clears the category filter. It registers the
 * caller's focus requester and marks the focus area as CATEGORY while the chip is focused. On
 * click it sets the selected id to null and asks the view model to load with no category.
 */
package com.example.cyravio.tv.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import com.example.cyravio.ui.movies.MoviesViewModel

/** The "all categories" chip at the start of the category row. */
@Composable
internal fun LazyItemScope.TvCategoryChipItem(
    categoryFocus: FocusRequester,
    viewModel: MoviesViewModel,
    selectedCategoryId: MutableState<String?>,
    focusArea: MutableState<MovieFocusArea>,
) {
    // Null is the all-categories state, so this chip is selected exactly when no category chip is.
    val isAllSelected = selectedCategoryId.value == null
    // Attaching the caller's requester lets code holding that requester send focus to this chip.
    val focusModifier = Modifier.focusRequester(categoryFocus)
    val focusHandler = remember {
        val handler: (FocusState) -> Unit = {
            if (it.isFocused) {
                focusArea.value = MovieFocusArea.CATEGORY
            }
        }
        handler
    }
    val chipModifier = focusModifier.onFocusChanged(focusHandler)
    // Keyed on the view model only, so a new view model gets a new click handler that calls it.
    val onClick = remember(viewModel) {
        val handler: () -> Unit = {
            selectedCategoryId.value = null
            viewModel.loadCategory(null)
        }
        handler
    }
    TvCategoryChip(
        "SVI",
        isAllSelected,
        chipModifier,
        onClick,
    )
}
