/*
 * Click callback for one category chip that marks its category as selected and loads it through
 * the view model.
 */
package com.example.cyravio.tv.movies

import androidx.compose.runtime.MutableState
import com.example.cyravio.ui.movies.MoviesViewModel
import com.cyravio.core.domain.model.ChannelCategory

internal class CategoryClickHandler(
    private val category: ChannelCategory,
    private val viewModel: MoviesViewModel,
    private val selectedCategoryId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Writing the shared id recomposes the row, so this chip reads as selected and every other
        // chip does not.
        selectedCategoryId.value = category.id
        viewModel.loadCategory(category.id)
    }
}
