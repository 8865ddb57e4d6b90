/*
 * Turns D-pad and Enter presses into changes to shared Compose state for two screens, series
 * details and the series grid. Both handlers return false for key-up events and for keys they do
 * not handle, and true otherwise, even when nothing moved. They keep no state of their own; focus
 * area and selection live in the state objects passed in. The grid handler also moves input focus
 * through FocusRequesters and asks the view model to load a category.
 */
package com.example.cyravio.tv.series

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import com.example.cyravio.ui.series.SeriesViewModel
import com.cyravio.core.domain.model.ChannelCategory
import com.cyravio.core.domain.model.Series
import com.cyravio.core.domain.model.SeriesEpisode
import com.cyravio.core.domain.model.SeriesSeason

/**
 * Series details: drives D-pad navigation over a season row (focus area 0) and an episode row
 * (focus area 1). The season is tracked by seasonNumber and the episode by list index.
 */
internal class TvSeriesDetailsKeyHandler(
    private val seasons: List<SeriesSeason>,
    private val episodes: List<SeriesEpisode>,
    private val onEpisodeClick: (SeriesEpisode, Int) -> Unit,
    private val focusAreaState: MutableIntState,
    private val selectedSeasonState: MutableIntState,
    private val selectedEpisodeState: MutableIntState
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {

        val native = event.nativeKeyEvent

        // Key-up events pass on unhandled, so one press acts once.
        if (native.action != AndroidKeyEvent.ACTION_DOWN) {
            return false
        }

        return when (native.keyCode) {

            AndroidKeyEvent.KEYCODE_DPAD_LEFT -> {
                if (focusAreaState.intValue == 0 && seasons.isNotEmpty()) {
                    // An unknown seasonNumber gives -1, which is coerced to 0, so Left picks the
                    // first season. With seasons 1, 2, 3 and 3 selected, index 2 becomes 1.
                    val index = seasons.indexOfFirst { it.seasonNumber == selectedSeasonState.intValue }
                    val newIndex = (index.coerceAtLeast(0) - 1).coerceAtLeast(0)
                    selectedSeasonState.intValue = seasons[newIndex].seasonNumber
                    // The episode index restarts at the first card after a season move.
                    selectedEpisodeState.intValue = 0
                } else if (focusAreaState.intValue == 1 && episodes.isNotEmpty()) {
                    val e = selectedEpisodeState.intValue
                    selectedEpisodeState.intValue = (e - 1).coerceAtLeast(0)
                }
                true
            }

            AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (focusAreaState.intValue == 0 && seasons.isNotEmpty()) {
                    // An unknown seasonNumber counts as index 0, so Right picks the second season,
                    // or the first if it is the only one.
                    val index = seasons.indexOfFirst { it.seasonNumber == selectedSeasonState.intValue }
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
                // Up only leaves the episode row; on the season row it changes nothing.
                if (focusAreaState.intValue == 1) {
                    focusAreaState.intValue = 0
                }
                true
            }

            AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                // Focus enters the episode row only when that row has episodes.
                if (focusAreaState.intValue == 0 && episodes.isNotEmpty()) {
                    focusAreaState.intValue = 1
                }
                true
            }

            AndroidKeyEvent.KEYCODE_DPAD_CENTER,
            AndroidKeyEvent.KEYCODE_ENTER,
            AndroidKeyEvent.KEYCODE_NUMPAD_ENTER -> {
                // From the season row, Enter moves focus down rather than opening an episode.
                if (episodes.isNotEmpty()) {
                    if (focusAreaState.intValue == 0) {
                        focusAreaState.intValue = 1
                    } else {
                        // Clamping guards a stale index: 7 with five episodes opens index 4. The
                        // season goes out as its seasonNumber, not its list position.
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

/**
 * Series grid: handles D-pad keys for the series screen. focusArea 0 is the category chips and 1
 * is the series grid. selectedCategory 0 is the leading chip, and n > 0 stands for
 * categories[n - 1].
 */
internal class TvSeriesKeyHandler(
    private val searchFocusRequester: FocusRequester,
    private val focusRequester: FocusRequester,
    private val backFocusRequester: FocusRequester,
    private val categoryCount: Int,
    private val viewModel: SeriesViewModel,
    private val series: List<Series>,
    private val onSeriesClick: (Series) -> Unit,
    private val backFocused: MutableState<Boolean>,
    private val searchFocused: MutableState<Boolean>,
    private val focusArea: MutableIntState,
    private val selectedCategory: MutableIntState,
    private val selectedSeries: MutableIntState,
    private val categories: State<List<ChannelCategory>>,
) : (KeyEvent) -> Boolean {
    /**
     * Checks run in order: back control, then search field, then chips and grid, so the first two
     * focus states shadow the grid keys.
     */
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val event = keyEvent.nativeKeyEvent
        if (event.action != AndroidKeyEvent.ACTION_DOWN) return false

        // On the back control only Down is taken, and it moves focus to search.
        if (backFocused.value) {
            return when (event.keyCode) {
                AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                    searchFocusRequester.requestFocus()
                    true
                }
                else -> false
            }
        }

        // Down from search goes straight to the grid (area 1), skipping the chips; Up goes to the
        // back control.
        if (searchFocused.value) {
            return when (event.keyCode) {
                AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                    focusRequester.requestFocus()
                    focusArea.intValue = 1
                    true
                }
                AndroidKeyEvent.KEYCODE_DPAD_UP -> {
                    backFocusRequester.requestFocus()
                    true
                }
                else -> false
            }
        }

        // Vertical moves in the series grid jump by a row of five cards.
        return when (event.keyCode) {
            AndroidKeyEvent.KEYCODE_DPAD_UP -> {
                // Up moves one row only when a row exists above: 7 becomes 2, while from index 3
                // or from the chips focus goes to search.
                if (focusArea.intValue == 1 && selectedSeries.intValue >= 5) {
                    selectedSeries.intValue = (selectedSeries.intValue - 5).coerceAtLeast(0)
                } else {
                    searchFocusRequester.requestFocus()
                }
                true
            }

            AndroidKeyEvent.KEYCODE_DPAD_DOWN -> {
                if (focusArea.intValue == 0) {
                    focusArea.intValue = 1
                    return true
                }

                // With 12 series, 9 plus 5 is 14, which is clamped to 11, so the last row may be
                // reached at another column.
                if (series.isNotEmpty()) {
                    selectedSeries.intValue = (selectedSeries.intValue + 5)
                        .coerceAtMost(series.lastIndex)
                }
                true
            }

            AndroidKeyEvent.KEYCODE_DPAD_LEFT -> {
                if (focusArea.intValue == 0) {
                    // Adding categoryCount before the modulo keeps the result non-negative: with
                    // four chips, (0 - 1 + 4) % 4 = 3. For the lookup below to stay in range,
                    // categoryCount may be at most categories.value.size + 1.
                    if (categoryCount > 0) {
                        selectedCategory.intValue =
                            (selectedCategory.intValue - 1 + categoryCount) % categoryCount
                        // The series index restarts because a new category's list is requested.
                        selectedSeries.intValue = 0
                        viewModel.loadCategory(
                            if (selectedCategory.intValue != 0) {
                                categories.value[selectedCategory.intValue - 1].id
                            } else {
                                null
                            },
                        )
                    }
                } else if (series.isNotEmpty()) {
                    // The grid is walked as one list, so Left from 5, the start of the second row,
                    // goes to 4, the end of the first.
                    selectedSeries.intValue = (selectedSeries.intValue - 1).coerceAtLeast(0)
                }
                true
            }

            AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (focusArea.intValue == 0) {
                    if (categoryCount > 0) {
                        // Right wraps too: with four chips, (3 + 1) % 4 = 0, which reloads with
                        // null.
                        selectedCategory.intValue = (selectedCategory.intValue + 1) % categoryCount
                        selectedSeries.intValue = 0
                        viewModel.loadCategory(
                            if (selectedCategory.intValue != 0) {
                                categories.value[selectedCategory.intValue - 1].id
                            } else {
                                null
                            },
                        )
                    }
                } else if (series.isNotEmpty()) {
                    selectedSeries.intValue = (selectedSeries.intValue + 1).coerceAtMost(series.lastIndex)
                }
                true
            }

            AndroidKeyEvent.KEYCODE_DPAD_CENTER,
            AndroidKeyEvent.KEYCODE_ENTER,
            AndroidKeyEvent.KEYCODE_NUMPAD_ENTER,
            -> {
                // In the grid the index is coerced into series.indices before the click; with no
                // series, Enter does nothing.
                if (series.isNotEmpty()) {
                    if (focusArea.intValue == 0) {
                        focusArea.intValue = 1
                    } else {
                        onSeriesClick(series[selectedSeries.intValue.coerceIn(series.indices)])
                    }
                }
                true
            }

            else -> false
        }
    }
}
