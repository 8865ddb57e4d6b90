package com.example.cyravio.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyravio.core.data.repository.ChannelRepository
import com.cyravio.core.domain.model.ChannelCategory
import com.cyravio.core.domain.model.PlaylistSource
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * A catalog of one Xtream account (movies or series): its categories and the list of one category
 * or of all. The subclass names the repository calls and the UI states.
 */
abstract class CatalogViewModel<T, S>(
    private val loading: S,
    private val loaded: (List<T>) -> S,
    private val error: (String) -> S,
    private val unavailable: String,
) : ViewModel() {
    protected val repository = ChannelRepository()
    private val _state = MutableStateFlow(loading)
    val state: StateFlow<S> = _state.asStateFlow()

    private val _categories = MutableStateFlow<List<ChannelCategory>>(emptyList())
    val categories: StateFlow<List<ChannelCategory>> = _categories.asStateFlow()

    // Kept so category changes reload from the same account.
    protected var source: PlaylistSource.XtreamCodes? = null
        private set
    private var loadJob: Job? = null

    protected abstract suspend fun loadCategories(source: PlaylistSource.XtreamCodes): List<ChannelCategory>

    protected abstract suspend fun loadItems(source: PlaylistSource.XtreamCodes, categoryId: String?): List<T>

    /** Loads the categories and every item of the account. */
    fun load(source: PlaylistSource.XtreamCodes) {
        this.source = source
        launchLoad {
            _categories.value = loadCategories(source)
            loadItems(source, null)
        }
    }

    /** Reloads the items of one category with the kept account; null loads all of them. */
    fun loadCategory(categoryId: String?) {
        val source = source ?: run {
            _state.value = error("Xtream nalog nije učitan.")
            return
        }
        launchLoad { loadItems(source, categoryId) }
    }

    // Cancels the previous load first, so a slower earlier request cannot overwrite a newer list.
    private fun launchLoad(block: suspend () -> List<T>) {
        loadJob?.cancel()
        _state.value = loading
        loadJob = viewModelScope.launch {
            try {
                _state.value = loaded(block())
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (exception: Exception) {
                // A superseded load that fails after its cancellation does not overwrite the newer one.
                ensureActive()
                _state.value = error(exception.message ?: unavailable)
            }
        }
    }
}
