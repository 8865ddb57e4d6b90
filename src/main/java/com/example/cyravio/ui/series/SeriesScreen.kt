/*
 * Shows the series catalog through the shared PosterCatalog. Loaded supplies the list and Error
 * the message; Loading supplies neither, so both stay null. Category taps call loadCategory on the
 * view model, while a tapped series and back are passed to the caller.
 */
package com.example.cyravio.ui.series

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.cyravio.core.domain.model.Series
import com.example.cyravio.ui.movies.PosterCatalog

@Composable
fun SeriesScreen(viewModel: SeriesViewModel, onSeriesClick: (Series) -> Unit, onBack: () -> Unit) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val categories by viewModel.categories.collectAsStateWithLifecycle()
    PosterCatalog(
        title = "SERIJE", allLabel = "SVE SERIJE", searchHint = "Traži seriju...", emptyLabel = "Nema serija.",
        items = (state as? SeriesUiState.Loaded)?.series, error = (state as? SeriesUiState.Error)?.message,
        categories = categories, name = Series::name, poster = Series::posterUrl,
        onCategory = viewModel::loadCategory, onItemClick = onSeriesClick, onBack = onBack,
    )
}
