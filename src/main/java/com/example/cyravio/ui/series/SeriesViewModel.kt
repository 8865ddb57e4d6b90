package com.example.cyravio.ui.series

import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.core.domain.model.Series
import com.example.cyravio.ui.CatalogViewModel

/** Series catalog of one Xtream account, shared by the series screens and Explore. */
class SeriesViewModel : CatalogViewModel<Series, SeriesUiState>(
    SeriesUiState.Loading, SeriesUiState::Loaded, SeriesUiState::Error, "Serije trenutno nisu dostupne.",
) {
    override suspend fun loadCategories(source: PlaylistSource.XtreamCodes) = repository.loadSeriesCategories(source)

    override suspend fun loadItems(source: PlaylistSource.XtreamCodes, categoryId: String?) =
        repository.loadSeries(source, categoryId)

    /** The same as loadCategory; the TV grid calls it by this name. */
    fun selectCategory(categoryId: String?) = loadCategory(categoryId)
}
