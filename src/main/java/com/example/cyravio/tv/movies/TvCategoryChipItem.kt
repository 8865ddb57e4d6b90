package com.example.cyravio.tv.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import com.example.cyravio.ui.movies.MoviesViewModel

/** The "all categories" chip at the start of the category row. */
internal class TvCategoryChipItem(
    private val categoryFocus: FocusRequester,
    private val viewModel: MoviesViewModel,
    private val selectedCategoryIdDelegate: MutableState<String?>,
    private val focusAreaDelegate: MutableState<MovieFocusArea>,
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(
        item: LazyItemScope,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(
            composer,
            "C196@8500L57,197@8580L126,192@8265L441:TvMoviesScreen.kt#77sdpg",
        )
        // When nothing this chip reads has changed and skipping is allowed, the earlier output is
        // kept.
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Tracing is checked again at the end, so a start is always matched by an end.
        if (isTraceInProgress()) {
            traceEventStart(
                72188877,
                changed,
                -1,
                "com.example.cyravio.tv.movies.TvMoviesScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (TvMoviesScreen.kt:192)",
            )
        }
        // A null selected id means no category is chosen, so this chip is the one highlighted.
        val isAllSelected = selectedCategoryIdDelegate.value == null
        val categoryFocus = categoryFocus
        val focusModifier = Modifier.focusRequester(categoryFocus)
        composer.startReplaceGroup(-1742640809)
        sourceInformation(
            composer,
            "CC(remember):TvMoviesScreen.kt#9igjgp",
        )
        val focusAreaDelegate = focusAreaDelegate
        val value = composer.rememberedValue()
        // The focus listener is built on first composition and reused on every later one.
        val focusHandler = if (value === Composer.Empty) {
            val handler: (FocusState) -> Unit = {
                if (it.isFocused) {
                    focusAreaDelegate.value = MovieFocusArea.CATEGORY
                }
            }
            handler.also { composer.updateRememberedValue(it) }
        } else {
            value
        }
        composer.endReplaceGroup()
        val chipModifier = focusModifier.onFocusChanged(
            focusHandler as (FocusState) -> Unit,
        )
        composer.startReplaceGroup(-1742638180)
        sourceInformation(
            composer,
            "CC(remember):TvMoviesScreen.kt#9igjgp",
        )
        val invalid = composer.changedInstance(viewModel)
        val selectedCategoryIdDelegate = selectedCategoryIdDelegate
        val viewModel = viewModel
        val rememberedClick = composer.rememberedValue()
        // The click handler is rebuilt when the view model instance changes, so a click never
        // reaches an earlier view model.
        val clickHandler = if (invalid || rememberedClick === Composer.Empty) {
            // The selection is cleared before the load, and null is passed to the view model to
            // match that cleared state.
            val handler: () -> Unit = {
                selectedCategoryIdDelegate.value = null
                viewModel.loadCategory(null)
            }
            handler.also { composer.updateRememberedValue(it) }
        } else {
            rememberedClick
        }
        val onClick = clickHandler as () -> Unit
        composer.endReplaceGroup()
        TvCategoryChip(
            "SVI",
            isAllSelected,
            chipModifier,
            onClick,
            composer,
            6,
            0,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
