/*
 * Shows a remote-driven details page for one series: a banner with a favourite toggle, a strip of
 * seasons and a strip of episode cards for the selected season. Data comes from the view model's
 * state after load is started for the series id, and the first season is picked once data arrives
 * unless one was passed in. One preview key handler on the focusable root Box handles all remote
 * navigation. It moves a virtual cursor (focusedRow, focusedEpisodeIndex, selectedSeasonNumber)
 * rather than real Compose focus, and only the favourite button takes real focus. Season chips and
 * episode cards draw their highlight from that cursor.
 */
package com.example.cyravio.tv.series

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.cyravio.tv.tvRemoteClickable
import com.example.cyravio.ui.series.SeriesDetailsUiState
import com.example.cyravio.ui.series.SeriesDetailsViewModel
import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.core.domain.model.Series
import com.cyravio.core.domain.model.SeriesEpisode
import kotlinx.coroutines.delay

/**
 * Loading, error and loaded states all render inside one root Box, so the key handler stays
 * attached whichever state shows. onEpisodeClick gets the chosen episode and the season number it
 * was picked from.
 */
@Composable
fun TvSeriesDetailsScreen(
    series: Series,
    isFavorite: Boolean = false,
    onFavoriteClick: () -> Unit = {},
    viewModel: SeriesDetailsViewModel,
    source: PlaylistSource.XtreamCodes,
    initialSeasonNumber: Int?,
    onEpisodeClick: (SeriesEpisode, Int) -> Unit,
    onBack: () -> Unit
) {
    // Each state emission recomposes, and the key handler closure then reads the seasons and
    // episodes from that latest composition.
    val uiState by viewModel.state.collectAsState()
    val screenFocusRequester = remember { FocusRequester() }
    val episodeListState = rememberLazyListState()
    // -1 means no season is chosen yet. Remembering on initialSeasonNumber and series.id resets
    // the choice when either changes, so another series starts again at its given or first season.
    var selectedSeasonNumber by remember(initialSeasonNumber, series.id) { mutableIntStateOf(initialSeasonNumber ?: -1) }
    // 0 = season strip has focus, 1 = episode strip has focus
    var focusedRow by remember { mutableIntStateOf(0) }
    // Index into the selected season's episodes. The effect below clamps it, and a season change
    // resets it to 0.
    var focusedEpisodeIndex by remember { mutableIntStateOf(0) }
    // The favourite button is the one focusable child; Up from the season row reaches it.
    val favoriteFocusRequester = remember { FocusRequester() }
    // Mirrors the favourite button's real focus. The key handler and the season highlight read it,
    // so the virtual cursor stops drawing while the button holds focus.
    var favoriteFocused by remember { mutableStateOf(false) }

    // Back always goes straight to onBack, whatever row or button is active.
    BackHandler(onBack = onBack)

    // Keyed on series.id only, so recompositions do not reload, while a new id starts a new load.
    LaunchedEffect(series.id) {
        viewModel.load(source, series.id)
    }

    // Focus is requested on the root Box once, 150 ms after first composition. Its
    // onPreviewKeyEvent only sees keys while it or a child holds focus.
    LaunchedEffect(Unit) {
        delay(150)
        screenFocusRequester.requestFocus()
    }

    // Null while loading or on error, which leaves seasons and episodes empty below.
    val loadedInfo = (uiState as? SeriesDetailsUiState.Loaded)?.info

    // Replaces the -1 marker with the first season's number once seasons are known. With an empty
    // season list it returns early, so the value stays -1 and no season label is shown. A
    // non-negative value is kept as it is.
    LaunchedEffect(loadedInfo?.seasons, selectedSeasonNumber) {
        val info = loadedInfo ?: return@LaunchedEffect
        if (selectedSeasonNumber == -1) {
            selectedSeasonNumber = info.seasons.firstOrNull()?.seasonNumber ?: return@LaunchedEffect
        }
    }

    val seasons = loadedInfo?.seasons.orEmpty()
    // Episodes are looked up by the selected season number. orEmpty gives an empty list when info
    // is missing or the lookup yields null.
    val episodes = loadedInfo?.episodes?.get(selectedSeasonNumber).orEmpty()

    // Keeps the episode cursor inside the current list and scrolls the row to it. For example, if
    // the list shrinks to 3 while the index is 7, it becomes 2 and the row scrolls to item 2. With
    // no episodes the row is not composed, so only the index is reset.
    LaunchedEffect(focusedEpisodeIndex, episodes.size) {
        if (episodes.isEmpty()) {
            focusedEpisodeIndex = 0
        } else {
            focusedEpisodeIndex = focusedEpisodeIndex.coerceIn(0, episodes.lastIndex)
            episodeListState.animateScrollToItem(focusedEpisodeIndex)
        }
    }

    // The root Box is the single focus target for remote keys. onPreviewKeyEvent sees keys before
    // its children do, so it has to step aside for the favourite button's own keys.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(tvSeriesBackground)
            .focusRequester(screenFocusRequester)
            .focusable()
            .onPreviewKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // While the favourite button has focus it takes OK itself, and Down returns here.
                if (favoriteFocused) {
                    if (event.key == Key.DirectionDown) screenFocusRequester.requestFocus()
                    // Only Down is consumed here, and it moves focus back to the root. Any other
                    // key returns false and is left to the button.
                    return@onPreviewKeyEvent event.key == Key.DirectionDown
                }
                // Returning false passes the key on, so Down with no episodes is not swallowed
                // here.
                when (event.key) {
                    // Up first leaves the episode row. From the season row it moves real focus to
                    // the favourite button, which exists only in the loaded layout, hence the
                    // loadedInfo check.
                    Key.DirectionUp -> {
                        if (focusedRow == 1) {
                            focusedRow = 0
                            true
                        } else if (loadedInfo != null) {
                            favoriteFocusRequester.requestFocus()
                            true
                        } else {
                            false
                        }
                    }
                    Key.DirectionDown -> {
                        // Down enters the episode row only when it has cards.
                        if (focusedRow == 0 && episodes.isNotEmpty()) {
                            focusedRow = 1
                            true
                        } else {
                            false
                        }
                    }
                    Key.DirectionLeft, Key.DirectionRight -> {
                        val step = if (event.key == Key.DirectionLeft) -1 else 1
                        if (focusedRow == 0) {
                            if (seasons.isEmpty()) return@onPreviewKeyEvent false
                            // indexOfFirst gives -1 when the selection is not among the seasons,
                            // and that is coerced to 0. With seasons 1, 2, 3 and season 3
                            // selected, Right gives index 2 + 1, clamped to 2, so the selection
                            // stays on season 3.
                            val current = seasons.indexOfFirst { it.seasonNumber == selectedSeasonNumber }.coerceAtLeast(0)
                            selectedSeasonNumber = seasons[(current + step).coerceIn(0, seasons.lastIndex)].seasonNumber
                            // Every season change starts at the first episode, and the clamp
                            // effect then scrolls the row back to the start.
                            focusedEpisodeIndex = 0
                        } else {
                            if (episodes.isEmpty()) return@onPreviewKeyEvent false
                            // Moves without wrapping. At either end the key is still consumed
                            // below, so focus does not leave the screen.
                            focusedEpisodeIndex = (focusedEpisodeIndex + step).coerceIn(0, episodes.lastIndex)
                        }
                        true
                    }
                    // On the season row, OK drops down to the episodes. On the episode row it
                    // reports the focused card with the current season number. The key is consumed
                    // either way, even with no episodes.
                    Key.Enter, Key.NumPadEnter, Key.DirectionCenter -> {
                        if (focusedRow == 0) {
                            if (episodes.isNotEmpty()) focusedRow = 1
                        } else {
                            episodes.getOrNull(focusedEpisodeIndex)?.let { onEpisodeClick(it, selectedSeasonNumber) }
                        }
                        true
                    }
                    else -> false
                }
            }
    ) {
        // Each branch fills the root Box. Only the loaded branch holds the favourite button, the
        // sole real focus target besides the root.
        when (val state = uiState) {
            SeriesDetailsUiState.Loading -> Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) { CircularProgressIndicator() }

            is SeriesDetailsUiState.Error -> Box(
                modifier = Modifier.fillMaxSize().padding(32.dp),
                contentAlignment = Alignment.Center
            ) { Text(state.message, color = Color.White) }

            is SeriesDetailsUiState.Loaded -> Column(Modifier.fillMaxSize()) {
                Box(Modifier.fillMaxWidth().height(245.dp)) {
                    // Image priority is the loaded backdrop, then the series backdrop, then the
                    // loaded poster, then the series poster, skipping null or blank ones. If all
                    // are, only the gradient is drawn.
                    val imageUrl = listOf(state.info.backdropUrl, series.backdropUrl, state.info.posterUrl, series.posterUrl).firstOrNull { !it.isNullOrBlank() }
                    if (!imageUrl.isNullOrBlank()) {
                        AsyncImage(imageUrl, series.name, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    }
                    // Drawn after the image so it lies on top. It fades from near-opaque black on
                    // the left to transparent, behind the text column.
                    Box(Modifier.fillMaxSize().background(Brush.horizontalGradient(listOf(Color.Black.copy(.92f), Color.Black.copy(.45f), Color.Transparent))))
                    // The large end padding keeps the text in the left part of the banner, where
                    // the gradient is darkest.
                    Column(Modifier.align(Alignment.CenterStart).padding(start = 38.dp, end = 320.dp)) {
                        Text(series.name, color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Bold, maxLines = 2)
                        Spacer(Modifier.height(8.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
                            // Release date, rating and genre each appear only when non-blank.
                            series.releaseDate?.takeIf { it.isNotBlank() }?.let { Text(it, color = tvSeriesMuted) }
                            series.rating?.takeIf { it.isNotBlank() }?.let { Text("★ $it", color = Color(0xFFFFC107)) }
                            series.genre?.takeIf { it.isNotBlank() }?.let { Text(it, color = tvSeriesMuted, maxLines = 1) }
                        }
                        series.plot?.takeIf { it.isNotBlank() }?.let {
                            Spacer(Modifier.height(10.dp))
                            Text(it, color = Color(0xFFD0D5DA), fontSize = 14.sp, maxLines = 4)
                        }
                        Spacer(Modifier.height(12.dp))
                        // The label depends on isFavorite, which the caller owns and changes
                        // through onFavoriteClick. This screen keeps no copy of it.
                        val text = if (isFavorite) "★ UKLONI IZ OMILJENIH" else "☆ DODAJ U OMILJENE"
                        Text(
                            text = text,
                            modifier = Modifier
                                .focusRequester(favoriteFocusRequester)
                                .onFocusChanged { favoriteFocused = it.isFocused }
                                .background(if (favoriteFocused) tvSeriesBlue else Color(0xFF30343B), RoundedCornerShape(10.dp))
                                .tvRemoteClickable(onClick = onFavoriteClick)
                                .padding(horizontal = 14.dp, vertical = 9.dp),
                            color = Color.White,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }

                Spacer(Modifier.height(14.dp))
                Text("SEZONE", modifier = Modifier.padding(horizontal = 38.dp), color = Color.White, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 38.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // Season chips are not focusable. Their look comes only from
                    // selectedSeasonNumber, focusedRow and favoriteFocused.
                    itemsIndexed(state.info.seasons, key = { _, season -> season.seasonNumber }) { _, season ->
                        val isSelected = season.seasonNumber == selectedSeasonNumber
                        // The blue fill shows only on the selected season, only while the season
                        // row is active and the favourite button is not focused.
                        val isFocused = isSelected && focusedRow == 0 && !favoriteFocused
                        Text(
                            text = "Sezona ${season.seasonNumber}",
                            modifier = Modifier
                                .background(if (isFocused) tvSeriesBlue else tvSeriesCardBackground, RoundedCornerShape(8.dp))
                                .padding(horizontal = 16.dp, vertical = 8.dp),
                            color = if (isSelected) Color.White else tvSeriesMuted,
                            fontWeight = if (isSelected) FontWeight.Bold else null
                        )
                    }
                }

                Spacer(Modifier.height(16.dp))
                Row(Modifier.fillMaxWidth().padding(horizontal = 38.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("EPIZODE", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.width(10.dp))
                    // Hides the season label while the -1 marker is still in place.
                    Text(if (selectedSeasonNumber >= 0) "Sezona $selectedSeasonNumber" else "", color = tvSeriesMuted)
                }
                Spacer(Modifier.height(10.dp))

                // Covers both a season with no episodes and a selected number the lookup did not
                // find.
                if (episodes.isEmpty()) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text("Nema epizoda za ovu sezonu.", color = tvSeriesMuted)
                    }
                } else {
                    LazyRow(
                        modifier = Modifier.fillMaxSize(),
                        state = episodeListState,
                        contentPadding = PaddingValues(start = 38.dp, end = 38.dp, bottom = 26.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // Cards are keyed by episode id. The highlight comes from the virtual
                        // cursor, not from real focus.
                        itemsIndexed(episodes, key = { _, episode -> episode.id }) { index, episode ->
                            TvEpisodeCard(episode, focusedRow == 1 && index == focusedEpisodeIndex)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one episode card at a fixed 255 dp width. The card is not focusable, and focus shows only
 * as the thicker blue border chosen by isFocused.
 */
@Composable
internal fun TvEpisodeCard(
    episode: SeriesEpisode,
    isFocused: Boolean
) {
    val cardShape = RoundedCornerShape(12.dp)
    Surface(
        modifier = Modifier.width(255.dp),
        color = tvSeriesCardBackground,
        shape = cardShape,
        border = BorderStroke(
            width = if (isFocused) 3.dp else 1.dp,
            color = if (isFocused) tvSeriesBlue else Color(0xFF29313A)
        )
    ) {
        Column {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(140.dp)
                    .background(Color(0xFF222831)),
                contentAlignment = Alignment.Center
            ) {
                // Without a non-blank image URL, the thumbnail area shows the episode number on
                // the dark placeholder instead, for example E3 for episode 3.
                if (!episode.imageUrl.isNullOrBlank()) {
                    AsyncImage(
                        model = episode.imageUrl,
                        contentDescription = episode.title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    Text(
                        text = "E${episode.episodeNumber}",
                        color = tvSeriesMuted,
                        fontSize = 26.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            Column(Modifier.padding(12.dp)) {
                // The title line puts the episode number first, so episode 3 titled Pilot shows
                // E3, two spaces, then Pilot, within at most two lines.
                Text(
                    text = "E${episode.episodeNumber}  ${episode.title}",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2
                )
                // The date line and its spacer are added only when the date is non-blank.
                episode.releaseDate?.takeIf { it.isNotBlank() }?.let {
                    Spacer(Modifier.height(5.dp))
                    Text(it, color = tvSeriesMuted, fontSize = 11.sp)
                }
                // The rating line appears only when non-blank, with no spacer of its own.
                episode.rating?.takeIf { it.isNotBlank() }?.let {
                    Text("★ $it", color = Color(0xFFFFC107), fontSize = 11.sp)
                }
            }
        }
    }
}
