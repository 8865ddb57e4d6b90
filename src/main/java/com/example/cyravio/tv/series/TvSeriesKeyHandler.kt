package com.example.cyravio.tv.series

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.key.KeyEvent
import com.cyravio.core.domain.model.SeriesEpisode
import com.cyravio.core.domain.model.SeriesSeason

/**
 * Drives D-pad navigation over a season row (focus area 0) and an episode row (focus area 1). The
 * season is tracked by seasonNumber and the episode by list index.
 */
internal class TvSeriesKeyHandler(
    private val seasons: List<SeriesSeason>,
    private val episodes: List<SeriesEpisode>,
    private val onEpisodeClick: (SeriesEpisode, Int) -> Unit,
    private val focusAreaState: MutableIntState,
    private val selectedSeasonState: MutableIntState,
    private val selectedEpisodeState: MutableIntState
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {

        val native = event.nativeKeyEvent

        // Only key-down is handled, so each press moves once. Key-up returns false and passes
        // through.
        if (native.action != AndroidKeyEvent.ACTION_DOWN) {
            return false
        }

        return when (native.keyCode) {

            AndroidKeyEvent.KEYCODE_DPAD_LEFT -> {
                if (focusAreaState.intValue == 0 && seasons.isNotEmpty()) {
                    val index = seasons.indexOfFirst { it.seasonNumber == selectedSeasonState.intValue }
                    // If the stored season number is not in the list, indexOfFirst gives -1, which
                    // is clamped to 0. Index 2 becomes 1, and index 0 stays 0.
                    val newIndex = (index.coerceAtLeast(0) - 1).coerceAtLeast(0)
                    selectedSeasonState.intValue = seasons[newIndex].seasonNumber
                    // A new season always restarts the episode selection at index 0.
                    selectedEpisodeState.intValue = 0
                } else if (focusAreaState.intValue == 1 && episodes.isNotEmpty()) {
                    val e = selectedEpisodeState.intValue
                    selectedEpisodeState.intValue = (e - 1).coerceAtLeast(0)
                }
                // D-pad keys count as consumed even when nothing moved at a list edge.
                true
            }

            AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (focusAreaState.intValue == 0 && seasons.isNotEmpty()) {
                    val index = seasons.indexOfFirst { it.seasonNumber == selectedSeasonState.intValue }
                    // An unknown season (-1 clamped to 0) moves to index 1, capped at lastIndex.
                    val newIndex = (index.coerceAtLeast(0) + 1).coerceAtMost(seasons.lastIndex)
                    selectedSeasonState.intValue = seasons[newIndex].seasonNumber
                    selectedEpisodeState.intValue = 0
                } else if (focusAreaState.intValue == 1 && episodes.isNotEmpty()) {
                    val e = selectedEpisodeState.intValue
                    selectedEpisodeState.intValue = (e + 1).coerceAtMost(episodes.lastIndex)
                }
                true
            }

            AndroidKeyEvent.KEYCODE_DPAD_UP -> {
                if (focusAreaState.intValue == 1) {
                    focusAreaState.intValue = 0
                }
                true
            }

            AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                // Focus moves down only when episodes exist, so it never rests on an empty row.
                if (focusAreaState.intValue == 0 && episodes.isNotEmpty()) {
                    focusAreaState.intValue = 1
                }
                true
            }

            AndroidKeyEvent.KEYCODE_DPAD_CENTER,
            AndroidKeyEvent.KEYCODE_ENTER,
            AndroidKeyEvent.KEYCODE_NUMPAD_ENTER -> {
                if (episodes.isNotEmpty()) {
                    if (focusAreaState.intValue == 0) {
                        focusAreaState.intValue = 1
                    } else {
                        // Clamped because the stored index can exceed a shorter episode list.
                        val targetIndex = selectedEpisodeState.intValue
                            .coerceIn(0, episodes.lastIndex)
                        onEpisodeClick(
                            episodes[targetIndex],
                            selectedSeasonState.intValue
                        )
                    }
                }
                true
            }

            else -> false
        }
    }
}
