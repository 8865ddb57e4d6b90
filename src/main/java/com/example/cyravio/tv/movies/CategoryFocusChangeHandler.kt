/*
 * Focus callback for category chips that sets the shared focus area to CATEGORY whenever a chip
 * gains focus.
 */
package com.example.cyravio.tv.movies

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class CategoryFocusChangeHandler(
    private val focusArea: MutableState<MovieFocusArea>,
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        // Losing focus changes nothing, because the next focused element sets its own area.
        if (state.isFocused) {
            focusArea.value = MovieFocusArea.CATEGORY
        }
    }
}
