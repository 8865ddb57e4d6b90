package com.example.cyravio.ui.movies

import com.cyravio.core.domain.model.Movie

sealed interface MoviesUiState {
    data object Loading : MoviesUiState
    data class Loaded(val movies: List<Movie>) : MoviesUiState
    data class Error(val message: String) : MoviesUiState
}
