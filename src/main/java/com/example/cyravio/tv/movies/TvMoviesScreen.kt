/*
 * Builds the movies screen from MoviesViewModel's state and category flows. Searching filters the
 * loaded movies locally, while refreshing and choosing a category go through the view model. The
 * screen holds the shared focus state: focusArea and focusedMovieIndex are written by focusable
 * elements and passed to the chip and movie item composables. They also go, with the filtered
 * movies and three requesters, to TvMoviesKeyHandler as the root's preview key handler. A one-time
 * effect puts the first focus on the category chips.
 */
package com.example.cyravio.tv.movies

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyravio.core.domain.model.ChannelCategory
import com.cyravio.core.domain.model.Movie
import com.example.cyravio.tv.tvRemoteClickable
import com.example.cyravio.ui.movies.MoviesUiState
import com.example.cyravio.ui.movies.MoviesViewModel
import kotlinx.coroutines.delay

/**
 * Movies on TV: back and refresh in the header, the search field with the category chips beside
 * it, and a five-column grid. TvMoviesKeyHandler moves focus between these areas; inside an area
 * the default focus search moves it.
 */
@Composable
fun TvMoviesScreen(
    viewModel: MoviesViewModel,
    onMovieClick: (Movie) -> Unit,
    onBack: () -> Unit,
) {
    // Each emission of the view model's flows recomposes the screen and recomputes the filtered
    // list.
    val uiState by viewModel.state.collectAsState()
    val categories by viewModel.categories.collectAsState()

    var searchQuery by remember { mutableStateOf("") }
    // Kept as a MutableState object rather than a delegate, so the chip items and the refresh
    // button share one value. It starts null, and refresh passes it unchanged to loadCategory.
    val selectedCategoryId = remember { mutableStateOf<String?>(null) }
    // Starts at CATEGORY, matching the delayed first focus request on categoryFocus.
    val focusArea = remember { mutableStateOf(MovieFocusArea.CATEGORY) }
    val focusedMovieIndex = remember { mutableStateOf(0) }

    val backFocus = remember { FocusRequester() }
    val searchFocus = remember { FocusRequester() }
    val categoryFocus = remember { FocusRequester() }
    val firstMovieFocus = remember { FocusRequester() }

    // Any state other than Loaded yields an empty list, so the key handler and the counter see no
    // movies while loading or after an error.
    val allMovies = (uiState as? MoviesUiState.Loaded)?.movies.orEmpty()
    // A case-insensitive substring match on the name, redone on every recomposition. A blank query
    // (spaces included) keeps every movie, but a non-blank query is not trimmed. So "mat" matches
    // "Stalemate", while " mat" only matches names with a space before "mat", such as "Check
    // mate".
    val visibleMovies = allMovies.filter { searchQuery.isBlank() || it.name.contains(searchQuery, ignoreCase = true) }

    // System back calls onBack, the same action as the back chip.
    BackHandler(onBack = onBack)

    // The "SVI" chip is always composed, so it takes the first focus whatever the load state.
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once while the screen stays composed. The 150 ms wait comes
        // before asking categoryFocus, which must be attached to the composed chip, for focus.
        delay(150)
        categoryFocus.requestFocus()
    }

    // The key handler is built anew on every recomposition, so it always receives the current
    // filtered list. onPreviewKeyEvent offers it each key before the focused element sees it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(tvMoviesBackground)
            .onPreviewKeyEvent(
                TvMoviesKeyHandler(visibleMovies, firstMovieFocus, searchFocus, backFocus, focusArea, focusedMovieIndex)
            )
    ) {
        Column(Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp, vertical = 20.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The back chip carries backFocus, and focusing it records BACK as the focus area;
                // its modifier precedes the chip's own focus listener and click handling.
                TvCategoryChip(
                    label = "←  NAZAD",
                    selected = false,
                    modifier = Modifier
                        .focusRequester(backFocus)
                        .onFocusChanged { if (it.isFocused) focusArea.value = MovieFocusArea.BACK },
                    onClick = onBack,
                )
                Spacer(Modifier.width(18.dp))
                Text("FILMOVI", color = Color.White, fontSize = 28.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.weight(1f))
                // The count reflects the filtered list and is hidden when nothing is visible.
                if (visibleMovies.isNotEmpty()) {
                    Text("Filmova: ${visibleMovies.size}", color = tvMoviesTextSecondary, fontSize = 15.sp)
                    Spacer(Modifier.width(18.dp))
                }
                // Reloads the currently selected category through the view model. The search text
                // stays, so the reloaded list is filtered again with the same query.
                TvCategoryChip(
                    label = "OSVEŽI",
                    selected = false,
                    modifier = Modifier.onFocusChanged { if (it.isFocused) focusArea.value = MovieFocusArea.REFRESH },
                    onClick = { viewModel.loadCategory(selectedCategoryId.value) },
                )
            }

            Row(
                modifier = Modifier.padding(horizontal = 32.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Typing only updates local state; the grid and counter follow on the next
                // recomposition, without a call to the view model.
                OutlinedTextField(
                    value = searchQuery,
                    onValueChange = { searchQuery = it },
                    modifier = Modifier
                        .width(320.dp)
                        .focusRequester(searchFocus)
                        .onFocusChanged { if (it.isFocused) focusArea.value = MovieFocusArea.SEARCH },
                    placeholder = { Text("Traži film...") },
                    leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedContainerColor = Color.Black.copy(alpha = 0.45f),
                        unfocusedContainerColor = Color.Black.copy(alpha = 0.45f),
                        cursorColor = tvMoviesPink,
                        focusedBorderColor = tvMoviesPink,
                        unfocusedBorderColor = Color(0xFF30363D),
                    ),
                )
                Spacer(Modifier.width(16.dp))
                // The first item is the fixed chip that owns categoryFocus, followed by one item
                // per category from the view model's list.
                LazyRow(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    item { TvCategoryChipItem(categoryFocus, viewModel, selectedCategoryId, focusArea) }
                    // Keyed by category id, so a chip keeps its composition state when the list
                    // changes; lazy lists reject duplicate keys, so ids must be unique.
                    // NoContentType puts every chip under one null content type.
                    items(
                        count = categories.size,
                        key = ItemKeyLookup({ (it as ChannelCategory).id }, categories),
                        contentType = ItemContentTypeLookup(NoContentType, categories),
                    ) { index ->
                        CategoryItemContent(categories, index, viewModel, selectedCategoryId, focusArea)
                    }
                }
            }

            Spacer(Modifier.height(18.dp))

            // Loaded shows the grid or a message, Error shows its message, and any other state
            // shows the spinner.
            when (val state = uiState) {
                is MoviesUiState.Loaded -> if (visibleMovies.isEmpty()) {
                    // A non-blank query picks the first message; an empty list without a query
                    // picks the second.
                    TvMoviesMessage(if (searchQuery.isNotBlank()) "Nema rezultata pretrage" else "Nema filmova.")
                } else {
                    // Five columns, as TvMoviesKeyHandler's "first five movies" rule assumes.
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(5),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(start = 32.dp, end = 32.dp, bottom = 28.dp),
                        verticalArrangement = Arrangement.spacedBy(20.dp),
                        horizontalArrangement = Arrangement.spacedBy(18.dp),
                    ) {
                        // Keys come from movie ids, which must be unique within the filtered list.
                        // With five columns, index i sits in row i / 5 and column i % 5, so index
                        // 7 is in the second row, third column.
                        items(
                            count = visibleMovies.size,
                            key = IndexedItemKeyLookup({ _, movie -> (movie as Movie).id }, visibleMovies),
                            contentType = IndexedItemContentTypeLookup(visibleMovies),
                        ) { index ->
                            TvMoviesItemContent(visibleMovies, index, firstMovieFocus, onMovieClick, focusArea, focusedMovieIndex)
                        }
                    }
                }
                is MoviesUiState.Error -> TvMoviesMessage(state.message)
                else -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = tvMoviesPink) }
            }
        }
    }
}

@Composable
private fun TvMoviesMessage(text: String) {
    Box(Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
        Text(text, color = tvMoviesTextSecondary, fontSize = 18.sp)
    }
}

/** A focusable pill: pink while selected, brighter while it holds focus. */
@Composable
fun TvCategoryChip(
    label: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    // The caller's modifier comes first, so any requester or focus listener it carries sits before
    // the chip's own. Background precedes padding, so the pill colour covers the padded area, and
    // focus wins over selected in that colour. The text turns bold when the chip is selected or
    // focused.
    Text(
        text = label,
        modifier = modifier
            .onFocusChanged { focused = it.isFocused }
            .background(
                color = when {
                    focused -> tvMoviesPinkBright
                    selected -> tvMoviesPink
                    else -> tvMoviesCard
                },
                shape = RoundedCornerShape(18.dp),
            )
            .tvRemoteClickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 9.dp),
        color = Color.White,
        fontSize = 14.sp,
        fontWeight = if (selected || focused) FontWeight.Bold else FontWeight.Medium,
        maxLines = 1,
    )
}
