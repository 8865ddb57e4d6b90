/*
 * UI states for the series catalog: loading, loaded list, or error message.
 */
package com.example.cyravio.ui.series

import com.cyravio.core.domain.model.Series

sealed interface SeriesUiState {
    data object Loading : SeriesUiState
    data class Loaded(val series: List<Series>) : SeriesUiState
    data class Error(val message: String) : SeriesUiState
}
