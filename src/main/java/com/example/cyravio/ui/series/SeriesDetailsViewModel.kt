package com.example.cyravio.ui.series

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyravio.core.data.repository.ChannelRepository
import com.cyravio.core.domain.model.PlaylistSource
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * Seasons and episodes of one series. Loaded stays set while the VOD player is open, because
 * the player's previous/next episodes come from it.
 */
class SeriesDetailsViewModel : ViewModel() {
    private val repository = ChannelRepository()
    private val _state = MutableStateFlow<SeriesDetailsUiState>(SeriesDetailsUiState.Loading)
    val state: StateFlow<SeriesDetailsUiState> = _state.asStateFlow()

    private var loadJob: Job? = null

    fun load(source: PlaylistSource.XtreamCodes, seriesId: Int) {
        // Cancel first so an earlier series cannot publish its seasons after this call.
        loadJob?.cancel()
        _state.value = SeriesDetailsUiState.Loading
        loadJob = viewModelScope.launch {
            try {
                _state.value = SeriesDetailsUiState.Loaded(repository.loadSeriesInfo(source, seriesId))
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (exception: Exception) {
                _state.value = SeriesDetailsUiState.Error(exception.message ?: "Serija trenutno nije dostupna.")
            }
        }
    }
}
