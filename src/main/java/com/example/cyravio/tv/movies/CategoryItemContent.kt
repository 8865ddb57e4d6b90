package com.example.cyravio.tv.movies

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import com.example.cyravio.ui.movies.MoviesViewModel
import com.cyravio.core.domain.model.ChannelCategory

/** One chip per category in the category row. */
class CategoryItemContent(
    private val items: List<ChannelCategory>,
    private val viewModel: MoviesViewModel,
    private val selectedCategoryIdDelegate: MutableState<String?>,
    private val focusAreaDelegate: MutableState<MovieFocusArea>,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(
            composer,
            "CN(it)178@8834L22:LazyDsl.kt#428nma",
        )
        var dirty = changed
        if ((changed and 0x6) == 0) {
            dirty = dirty or (if (composer.changed(scope)) 0x4 else 0x2)
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 0x20 else 0x10)
        }
        // The body runs unless the flags show that nothing changed and skipping is allowed. In
        // that case the earlier content is kept.
        if (composer.shouldExecute(
                (dirty and 0x93) != 146,
                dirty and 0x1,
            )
        ) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            // The index comes from the lazy list and must be within items.
            val category = items[index]
            composer.startReplaceGroup(1813029258)
            sourceInformation(
                composer,
                "C*207@9002L57,208@9082L140,204@8811L411:TvMoviesScreen.kt#77sdpg",
            )
            val label = category.name
            // The highlight follows the shared selection, so choosing any other chip clears this
            // one on the next recomposition.
            val selected = selectedCategoryIdDelegate.value == category.id
            val modifier = Modifier
            composer.startReplaceGroup(-1742624745)
            sourceInformation(
                composer,
                "CC(remember):TvMoviesScreen.kt#9igjgp",
            )
            val focusAreaDelegate = focusAreaDelegate
            val value = composer.rememberedValue()
            // The focus listener is created once for this item slot and kept across
            // recompositions.
            val focusHandler = if (value === Composer.Empty) {
                CategoryFocusChangeHandler(focusAreaDelegate).also { composer.updateRememberedValue(it) }
            } else {
                value
            }
            composer.endReplaceGroup()
            val focusModifier = modifier.onFocusChanged(
                focusHandler as (FocusState) -> Unit,
            )
            composer.startReplaceGroup(-1742622102)
            sourceInformation(
                composer,
                "CC(remember):TvMoviesScreen.kt#9igjgp",
            )
            // The click handler is rebuilt when either the category or the view model instance
            // changes, so a reused slot never loads the category it showed before.
            val invalid = composer.changedInstance(category) or composer.changedInstance(viewModel)
            val selectedCategoryIdDelegate = selectedCategoryIdDelegate
            val viewModel = viewModel
            val rememberedClick = composer.rememberedValue()
            val clickHandler = if (invalid || rememberedClick === Composer.Empty) {
                CategoryClickHandler(category, viewModel, selectedCategoryIdDelegate).also { composer.updateRememberedValue(it) }
            } else {
                rememberedClick
            }
            val onClick = clickHandler as () -> Unit
            composer.endReplaceGroup()
            TvCategoryChip(
                label,
                selected,
                focusModifier,
                onClick,
                composer,
                0,
                0,
            )
            // This closes the group opened for the item body. Every start must stay paired with
            // its end.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // A skipped item keeps the content it already had.
            composer.skipToGroupEnd()
        }
    }
}
