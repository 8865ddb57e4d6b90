/*
 * Draws the episode card at one index, marked focused only while focus area 1 is active and the
 * selected-episode index equals this index. Both states are read during composition, so updates
 * from the key handler recompose the card.
 */
package com.example.cyravio.tv.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.cyravio.core.domain.model.SeriesEpisode

class EpisodeItemContent(
    private val items: List<SeriesEpisode>,
    private val focusAreaState: MutableIntState,
    private val selectedEpisodeState: MutableIntState
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val episode = items[index]
        TvEpisodeCard(
            episode = episode,
            isFocused = focusAreaState.intValue == 1 && selectedEpisodeState.intValue == index
        )
    }
}
