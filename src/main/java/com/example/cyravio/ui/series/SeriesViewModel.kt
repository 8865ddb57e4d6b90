package com.example.cyravio.ui.series

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyravio.core.data.repository.ChannelRepository
import com.cyravio.core.domain.model.ChannelCategory
import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.core.domain.model.Series
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/** Series catalog of one Xtream account, shared by the series screens and Explore. */
class SeriesViewModel : ViewModel() {
    private val repository = ChannelRepository()
    private val _state = MutableStateFlow<SeriesUiState>(SeriesUiState.Loading)
    val state: StateFlow<SeriesUiState> = _state.asStateFlow()

    private val _categories = MutableStateFlow<List<ChannelCategory>>(emptyList())
    val categories: StateFlow<List<ChannelCategory>> = _categories.asStateFlow()

    // Kept so category changes reload from the same account.
    private var source: PlaylistSource.XtreamCodes? = null
    private var loadJob: Job? = null

    /** Loads the categories and every series of the account. */
    fun load(source: PlaylistSource.XtreamCodes) {
        this.source = source
        launchLoad {
            _categories.value = repository.loadSeriesCategories(source)
            repository.loadSeries(source)
        }
    }

    /** Reloads the series of one category with the kept account; null loads all of them. */
    fun loadCategory(categoryId: String?) {
        val source = source ?: run {
            _state.value = SeriesUiState.Error("Xtream nalog nije učitan.")
            return
        }
        launchLoad { repository.loadSeries(source, categoryId) }
    }

    /** The same as loadCategory; the TV grid calls it by this name. */
    fun selectCategory(categoryId: String?) = loadCategory(categoryId)

    // Cancels the previous load first, so a slower earlier request cannot overwrite a newer list.
    private fun launchLoad(block: suspend () -> List<Series>) {
        loadJob?.cancel()
        _state.value = SeriesUiState.Loading
        loadJob = viewModelScope.launch {
            try {
                _state.value = SeriesUiState.Loaded(block())
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (exception: Exception) {
                // A superseded load that fails after its cancellation does not overwrite the newer one.
                ensureActive()
                _state.value = SeriesUiState.Error(exception.message ?: "Serije trenutno nisu dostupne.")
            }
        }
    }
}
