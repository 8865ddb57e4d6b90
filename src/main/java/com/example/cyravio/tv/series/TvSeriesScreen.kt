/*
 * Renders a remote-driven series browser for TV with a header, a search field, a row of category
 * pills and a five-column grid of series cards. Series come from the view model's state flow and
 * are narrowed here by a case-insensitive name search, while the chosen category is sent back
 * through selectCategory. A preview key handler on the root Box catches the arrow and confirm
 * keys. For the grid and category row it moves index-based selections rather than real focus, and
 * it moves real focus only between the Box, the search field and the back control. An effect keyed
 * on the selection keeps the grid scrolled to the chosen card.
 */
package com.example.cyravio.tv.series

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.cyravio.tv.tvRemoteClickable
import com.example.cyravio.ui.series.SeriesUiState
import com.example.cyravio.ui.series.SeriesViewModel
import com.cyravio.core.domain.model.Series
import kotlinx.coroutines.delay

@Composable
fun TvSeriesScreen(
    viewModel: SeriesViewModel,
    onSeriesClick: (Series) -> Unit,
    onBack: () -> Unit,
) {
    // Both flows are read as Compose state, so every emission recomposes the screen and recomputes
    // the filtered list below.
    val uiState by viewModel.state.collectAsState()
    val categories by viewModel.categories.collectAsState()

    var searchQuery by remember { mutableStateOf("") }
    var searchFocused by remember { mutableStateOf(false) }
    var backFocused by remember { mutableStateOf(false) }
    // Index 0 is the all-series pill, and index n maps to categories[n - 1].
    var selectedCategoryIndex by remember { mutableIntStateOf(0) }
    // This is a position in filtered, not in allSeries, so its meaning shifts whenever the search
    // text or the loaded list changes.
    var selectedSeriesIndex by remember { mutableIntStateOf(0) }
    // Part of the screen driven by the remote: 0 = series grid, 1 = category row.
    var focusArea by remember { mutableIntStateOf(0) }

    val gridState = rememberLazyGridState()
    // Attached to the root Box rather than to any grid item, so giving focus to the Box is what
    // makes the grid and category row respond to keys.
    val serialGridFocus = remember { FocusRequester() }
    val searchFocus = remember { FocusRequester() }
    val backFocus = remember { FocusRequester() }

    // Loading and Error both give an empty list, so the filter and move helpers work the same in
    // every state.
    val allSeries = when (val state = uiState) {
        is SeriesUiState.Loaded -> state.series
        else -> emptyList()
    }
    // A blank or whitespace-only query keeps every series; otherwise any name containing the
    // query, ignoring case, is kept.
    val filtered = allSeries.filter { series ->
        searchQuery.isBlank() || series.name.contains(searchQuery, ignoreCase = true)
    }
    // "SVE SERIJE" plus one pill per category
    val categoryCount = categories.size + 1

    BackHandler(onBack = onBack)

    // Runs once on entering composition and gives focus to the root Box after 150 ms, so its
    // preview key handler starts receiving remote keys.
    LaunchedEffect(Unit) {
        delay(150)
        serialGridFocus.requestFocus()
    }
    // Restarts whenever the selection or the result count changes. It clamps the index into range
    // and then scrolls the grid to it, so index 12 becomes 2 after a search leaves 3 results.
    // Writing the clamped value restarts the effect once more, this time with an index already in
    // range.
    LaunchedEffect(selectedSeriesIndex, filtered.size) {
        if (filtered.isNotEmpty()) {
            selectedSeriesIndex = selectedSeriesIndex.coerceIn(0, filtered.lastIndex)
            gridState.animateScrollToItem(selectedSeriesIndex)
        } else {
            selectedSeriesIndex = 0
        }
    }

    // The column is index % 5, matching GridCells.Fixed(5) below, so Left does nothing on index 5
    // because it sits in the first column.
    fun moveSeriesLeft() {
        if (selectedSeriesIndex % 5 != 0) selectedSeriesIndex -= 1
    }

    // Stops at the fifth column (index % 5 == 4) and at the last item, so 7 moves to 8 but 9
    // stays.
    fun moveSeriesRight() {
        if (selectedSeriesIndex < filtered.lastIndex && selectedSeriesIndex % 5 != 4) {
            selectedSeriesIndex += 1
        }
    }

    // Moves one row up, e.g. 7 to 2. The first row never reaches this helper, because
    // handleKeyDown sends Up from there to the category row.
    fun moveSeriesUp() {
        if (selectedSeriesIndex - 5 >= 0) selectedSeriesIndex -= 5
    }

    // Moves down only if a card exists directly below. With 15 results (lastIndex 14), 8 goes to
    // 13, but 12 stays because 17 is out of range.
    fun moveSeriesDown() {
        if (selectedSeriesIndex + 5 <= filtered.lastIndex) selectedSeriesIndex += 5
    }

    fun moveCategoryLeft() {
        if (selectedCategoryIndex > 0) selectedCategoryIndex -= 1
    }

    // categoryCount includes the all-series pill, so the last valid index equals categories.size.
    fun moveCategoryRight() {
        if (selectedCategoryIndex < categoryCount - 1) selectedCategoryIndex += 1
    }

    // Receives KeyDown events only. A focused search field or back control is checked before
    // focusArea, so arrow keys there never move the grid or category selections. Every arrow key
    // returns true and is consumed even when nothing moves; keys not listed return false and reach
    // the focused child.
    fun handleKeyDown(event: KeyEvent): Boolean = when (event.key) {
        Key.DirectionLeft -> {
            when {
                // Left and Right are consumed while the search field has focus, so the remote does
                // not move its text cursor.
                searchFocused -> Unit
                backFocused -> Unit
                focusArea == 1 -> moveCategoryLeft()
                else -> moveSeriesLeft()
            }
            true
        }
        Key.DirectionRight -> {
            when {
                searchFocused -> Unit
                backFocused -> Unit
                focusArea == 1 -> moveCategoryRight()
                else -> moveSeriesRight()
            }
            true
        }
        Key.DirectionUp -> {
            when {
                // The vertical order is back control, search field, category row, grid, and Up
                // steps one place along it.
                searchFocused -> backFocus.requestFocus()
                backFocused -> Unit
                focusArea == 1 -> searchFocus.requestFocus()
                // From the first grid row, Up switches to the category row; real focus stays on
                // the root Box.
                selectedSeriesIndex < 5 -> {
                    focusArea = 1
                }
                else -> moveSeriesUp()
            }
            true
        }
        Key.DirectionDown -> {
            when {
                // Giving focus back to the Box lands on the category row, not on the grid.
                searchFocused -> {
                    focusArea = 1
                    serialGridFocus.requestFocus()
                }
                backFocused -> searchFocus.requestFocus()
                focusArea == 1 -> {
                    // The grid is entered only when it has cards, so an empty result keeps the
                    // selection on the category row.
                    if (filtered.isNotEmpty()) focusArea = 0
                }
                else -> moveSeriesDown()
            }
            true
        }
        Key.Enter, Key.DirectionCenter -> when {
            // The back button and the search field handle their own confirm key
            backFocused || searchFocused -> false
            // Pill 0 sends null, meaning no category filter, and pill 2 sends categories[1].id.
            // The grid selection then resets to the first card and control returns to the grid.
            focusArea == 1 -> {
                viewModel.selectCategory(selectedCategoryIndex.takeIf { it > 0 }?.let { categories.getOrNull(it - 1)?.id })
                selectedSeriesIndex = 0
                focusArea = 0
                true
            }
            else -> {
                // Opens the selected series; an out-of-range index does nothing.
                filtered.getOrNull(selectedSeriesIndex)?.let(onSeriesClick)
                true
            }
        }
        else -> false
    }

    // The Box owns serialGridFocus and wraps every child, so onPreviewKeyEvent sees each key
    // before the search field or back control do.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(tvSeriesBackground)
            .focusRequester(serialGridFocus)
            .focusable()
            .onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                handleKeyDown(event)
            },
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp, vertical = 22.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Its focus is mirrored into backFocused, which handleKeyDown reads to keep arrow
                // keys away from the grid and category selections.
                Text(
                    text = "←  NAZAD",
                    modifier = Modifier
                        .focusRequester(backFocus)
                        .onFocusChanged { backFocused = it.isFocused }
                        .background(
                            color = if (backFocused) tvSeriesBlue else Color.Black.copy(alpha = 0.48f),
                            shape = RoundedCornerShape(12.dp),
                        )
                        .tvRemoteClickable(onClick = onBack)
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    color = if (backFocused) Color.Black else Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.width(18.dp))
                Text(
                    text = "SERIJE",
                    color = Color.White,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.weight(1f))
                // Counts the filtered results, not all loaded series, and shows nothing when there
                // are none.
                Text(
                    text = if (filtered.isEmpty()) "" else "${filtered.size} serija",
                    color = tvSeriesMuted,
                    fontSize = 15.sp,
                )
            }

            // Each edit resets the selection to the first card, and the selection effect then
            // scrolls the grid back to it.
            OutlinedTextField(
                value = searchQuery,
                onValueChange = { query ->
                    searchQuery = query
                    selectedSeriesIndex = 0
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp)
                    .focusRequester(searchFocus)
                    .onFocusChanged { searchFocused = it.isFocused },
                placeholder = { Text("Traži seriju...") },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                singleLine = true,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = Color.White,
                    unfocusedTextColor = Color.White,
                    focusedContainerColor = Color.Black.copy(alpha = 0.45f),
                    unfocusedContainerColor = Color.Black.copy(alpha = 0.45f),
                    cursorColor = tvSeriesBlue,
                    focusedBorderColor = tvSeriesBlue,
                    unfocusedBorderColor = Color(0xFF30363D),
                ),
            )

            Spacer(Modifier.height(10.dp))

            LazyRow(
                contentPadding = PaddingValues(horizontal = 32.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The fixed all-series pill takes index 0, which shifts each category to index +
                // 1.
                item {
                    CategoryPill(
                        name = "SVE SERIJE",
                        selected = selectedCategoryIndex == 0,
                        focused = focusArea == 1 && selectedCategoryIndex == 0,
                    )
                }
                // Category ids serve as item keys, so they must be unique within the list.
                items(categories.size, key = { categories[it].id }) { index ->
                    val cat = categories[index]
                    CategoryPill(
                        name = cat.name,
                        selected = index + 1 == selectedCategoryIndex,
                        focused = focusArea == 1 && index + 1 == selectedCategoryIndex,
                    )
                }
            }

            Spacer(Modifier.height(18.dp))

            when (val state = uiState) {
                SeriesUiState.Loading -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator()
                    }
                }

                is SeriesUiState.Loaded -> {
                    // When loaded with no matches, the message depends on whether a search is
                    // active.
                    if (filtered.isEmpty()) {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text(
                                if (searchQuery.isNotBlank()) "Nema rezultata pretrage" else "Nema serija.",
                                color = tvSeriesMuted,
                            )
                        }
                    } else {
                        // The five fixed columns must stay in step with the % 5 and ±5 arithmetic
                        // in the move helpers.
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(5),
                            modifier = Modifier
                                .fillMaxSize(),
                            state = gridState,
                            contentPadding = PaddingValues(start = 32.dp, top = 0.dp, end = 32.dp, bottom = 28.dp),
                            verticalArrangement = Arrangement.spacedBy(20.dp),
                            horizontalArrangement = Arrangement.spacedBy(18.dp),
                        ) {
                            items(filtered.size, key = { filtered[it].id }) { index ->
                                val series = filtered[index]
                                // The card counts as focused only while the grid is the active
                                // area; selected alone stays true while the category row is
                                // active.
                                SeriesCardTV(
                                    series = series,
                                    selected = index == selectedSeriesIndex,
                                    focused = index == selectedSeriesIndex && focusArea == 0,
                                )
                            }
                        }
                    }
                }

                is SeriesUiState.Error -> {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(32.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Shows the error message carried by the Error state, centred in the
                        // remaining space.
                        Text(state.message, color = Color.White, fontSize = 18.sp)
                    }
                }
            }
        }
    }
}
