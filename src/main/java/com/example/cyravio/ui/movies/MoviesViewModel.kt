package com.example.cyravio.ui.movies

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyravio.core.data.repository.ChannelRepository
import com.cyravio.core.domain.model.ChannelCategory
import com.cyravio.core.domain.model.Movie
import com.cyravio.core.domain.model.PlaylistSource
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/** Movie catalog of one Xtream account, shared by the movie screens and Explore. */
class MoviesViewModel : ViewModel() {
    private val repository = ChannelRepository()
    private val _state = MutableStateFlow<MoviesUiState>(MoviesUiState.Loading)
    val state: StateFlow<MoviesUiState> = _state.asStateFlow()

    private val _categories = MutableStateFlow<List<ChannelCategory>>(emptyList())
    val categories: StateFlow<List<ChannelCategory>> = _categories.asStateFlow()

    // Kept so category changes reload from the same account.
    private var source: PlaylistSource.XtreamCodes? = null
    private var loadJob: Job? = null

    /** Loads the categories and every movie of the account. */
    fun load(source: PlaylistSource.XtreamCodes) {
        this.source = source
        launchLoad {
            _categories.value = repository.loadMovieCategories(source)
            repository.loadMovies(source)
        }
    }

    /** Reloads the movies of one category with the kept account; null loads all of them. */
    fun loadCategory(categoryId: String?) {
        val source = source ?: run {
            _state.value = MoviesUiState.Error("Xtream nalog nije učitan.")
            return
        }
        launchLoad { repository.loadMovies(source, categoryId) }
    }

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

    // Cancels the previous load first, so a slower earlier request cannot overwrite a newer list.
    private fun launchLoad(block: suspend () -> List<Movie>) {
        loadJob?.cancel()
        _state.value = MoviesUiState.Loading
        loadJob = viewModelScope.launch {
            try {
                _state.value = MoviesUiState.Loaded(block())
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (exception: Exception) {
                // A superseded load that fails after its cancellation does not overwrite the newer one.
                ensureActive()
                _state.value = MoviesUiState.Error(exception.message ?: "Filmovi trenutno nisu dostupni.")
            }
        }
    }
}
