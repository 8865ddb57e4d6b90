package com.example.cyravio.ui.movies

import androidx.lifecycle.viewModelScope
import com.cyravio.core.domain.model.Movie
import com.cyravio.core.domain.model.PlaylistSource
import com.example.cyravio.ui.CatalogViewModel
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/** Movie catalog of one Xtream account, shared by the movie screens and Explore. */
class MoviesViewModel : CatalogViewModel<Movie, MoviesUiState>(
    MoviesUiState.Loading, MoviesUiState::Loaded, MoviesUiState::Error, "Filmovi trenutno nisu dostupni.",
) {
    override suspend fun loadCategories(source: PlaylistSource.XtreamCodes) = repository.loadMovieCategories(source)

    override suspend fun loadItems(source: PlaylistSource.XtreamCodes, categoryId: String?) =
        repository.loadMovies(source, categoryId)

    /**
     * Fetches get_vod_info for the movie. Fields the info lacks keep the list's values; any
     * failure calls onFailure, and the caller opens the basic movie.
     */
    fun loadMovieInfo(movie: Movie, onLoaded: (Movie) -> Unit, onFailure: () -> Unit) {
        val source = source ?: return onFailure()
        viewModelScope.launch {
            val info = try {
                repository.getMovieInfo(source, movie.id)
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (exception: Exception) {
                null
            }
            if (info == null) onFailure() else onLoaded(
                info.copy(
                    posterUrl = info.posterUrl ?: movie.posterUrl,
                    backdropUrl = info.backdropUrl ?: movie.backdropUrl,
                    categoryId = info.categoryId ?: movie.categoryId,
                    plot = info.plot ?: movie.plot,
                    genre = info.genre ?: movie.genre,
                    releaseDate = info.releaseDate ?: movie.releaseDate,
                    rating = info.rating ?: movie.rating,
                    duration = info.duration ?: movie.duration,
                    streamUrl = info.streamUrl.ifBlank { movie.streamUrl },
                )
            )
        }
    }
}
