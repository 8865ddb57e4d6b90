/*
 * Shows the details of one series from a PlaylistSource.XtreamCodes source: a fixed top bar above
 * a loading, error or loaded body chosen from the view model's state. SeriesDetailsScreen asks the
 * view model to load the series and keeps the selected season number as local state, which it
 * passes down to LoadedSeriesContent along with a setter. LoadedSeriesContent picks a first season
 * when none is chosen, looks up that season's episodes and lays out the header, favourite toggle,
 * season selector and episode rows in one lazy list. Episode taps come back up through
 * SeriesDetailsScreen, which attaches the selected season number before calling the caller's
 * onEpisodeClick.
 */
package com.example.cyravio.ui.series

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.core.domain.model.Series
import com.cyravio.core.domain.model.SeriesEpisode
import com.cyravio.core.domain.model.SeriesInfo
import com.cyravio.core.domain.model.SeriesSeason

/**
 * Entry point for the series details page; initialSeason is a season number to preselect, and null
 * leaves the choice to LoadedSeriesContent, which then takes the first season. isFavorite and
 * onToggleFavorite are only passed through to the loaded body, so the caller owns the favourite
 * state and must flip isFavorite itself.
 */
@Composable
fun SeriesDetailsScreen(
    series: Series,
    isFavorite: Boolean = false,
    onToggleFavorite: () -> Unit = {},
    viewModel: SeriesDetailsViewModel,
    source: PlaylistSource.XtreamCodes,
    initialSeason: Int?,
    onEpisodeClick: (episode: SeriesEpisode, seasonNumber: Int) -> Unit,
    onBack: () -> Unit,
) {
    // Routes the system back gesture to the same onBack as the arrow button, so both ways out run
    // the caller's navigation.
    BackHandler { onBack() }

    val state by viewModel.state.collectAsState()

    // Selected season number, -1 while none is chosen
    var expandingIndex by remember(series.id, initialSeason) {
        // Keyed on series.id and initialSeason, so a change to either resets the selection. For
        // example, initialSeason 2 starts on season 2, while null starts at -1 until the loaded
        // content picks a season.
        mutableIntStateOf(initialSeason ?: -1)
    }

    // Runs once per series id, so recompositions do not reload. It is keyed only on series.id, so
    // a new source with the same id does not start a new load.
    LaunchedEffect(series.id) {
        viewModel.load(source, series.id)
    }

    Column(
        modifier             = Modifier.fillMaxSize().background(Color(0xFF090D12)),
        verticalArrangement  = Arrangement.Top,
        horizontalAlignment  = Alignment.Start,
    ) {

        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(
                onClick  = onBack,
                content  = {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Nazad", tint = Color.White)
                },
            )
            Text(
                text       = "DETALJI SERIJE",
                color      = Color.White,
                fontWeight = FontWeight.Bold,
                maxLines   = 1,
                style      = MaterialTheme.typography.titleLarge,
            )
        }

        // Copying state into a local val lets the branches smart-cast it, so Error exposes message
        // and Loaded exposes info.
        when (val currentState = state) {

            SeriesDetailsUiState.Loading -> {
                LoadingContent()
            }

            is SeriesDetailsUiState.Error -> {
                // The error body shows the state's message under a fixed heading, and its button
                // reuses onBack rather than retrying the load.
                ErrorContent(message = currentState.message, onBack = onBack)
            }

            is SeriesDetailsUiState.Loaded -> {
                // The episode callback adds the current selection as the season number. Episode
                // rows are only built when the selection is 0 or more, so the number passed is
                // always the season whose list the tapped row came from.
                LoadedSeriesContent(
                    series               = series,
                    isFavorite           = isFavorite,
                    onToggleFavorite     = onToggleFavorite,
                    info                 = currentState.info,
                    selectedSeason       = expandingIndex,
                    onSeasonSelected     = { newIndex ->
                        expandingIndex   = newIndex
                    },
                    onEpisodeClick       = { episode ->
                        onEpisodeClick(episode, expandingIndex)
                    },
                )
            }
        }
    }
}

/**
 * Centered spinner with a loading caption, shown while the view model reports Loading.
 */
@Composable
private fun LoadingContent() {
    Box(
        modifier         = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            CircularProgressIndicator()
            Spacer(Modifier.height(12.dp))
            Text("Učitavanje serije...", color = Color.White)
        }
    }
}

/**
 * Full-screen error body: an icon, a fixed heading, the error message, and a rounded back button.
 */
@Composable
private fun ErrorContent(message: String, onBack: () -> Unit) {
    Box(
        modifier         = Modifier.fillMaxSize().padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                imageVector        = Icons.Default.Tv,
                contentDescription = null,
                modifier           = Modifier.size(52.dp),
                tint               = Color(0xFF0099D8),
            )
            Text(
                text       = "Nije moguće učitati seriju.",
                color      = Color.White,
                fontWeight = FontWeight.Bold,
                style      = MaterialTheme.typography.titleMedium,
            )
            Text(
                text  = message,
                color = Color(0xFFADB5BD),
            )
            // A clickable Surface serves as the back button; its tap area is the rounded chip
            // around the text.
            Surface(
                modifier = Modifier.clickable(onClick = onBack),
                shape    = RoundedCornerShape(20.dp),
                color    = Color(0xFF1A2027),
                content  = {
                    Text(
                        text     = "Nazad",
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
                        color    = Color.White,
                    )
                },
            )
        }
    }
}

/**
 * Stateless body for a loaded series: the selected season comes in as a parameter, and changes go
 * out through onSeasonSelected, so the caller's state stays the only source of truth.
 */
@Composable
private fun LoadedSeriesContent(
    series: Series,
    isFavorite: Boolean,
    onToggleFavorite: () -> Unit,
    info: SeriesInfo,
    selectedSeason: Int,
    onSeasonSelected: (Int) -> Unit,
    onEpisodeClick: (SeriesEpisode) -> Unit,
) {
    // Fills in a default season when nothing is selected. For example, with seasons numbered 1, 2
    // and 3 and no initialSeason, the selection becomes 1. The effect is keyed on info.seasons, so
    // it checks again only when the season list changes. It does nothing when a season was already
    // chosen, even if that number is not in the list.
    LaunchedEffect(info.seasons) {
        if (selectedSeason == -1 && info.seasons.isNotEmpty()){
            onSeasonSelected(info.seasons.first().seasonNumber)
        }
    }

    // Episodes are looked up by season number, not by position. A season with no entry gives an
    // empty list, so an initialSeason of 9 on a three-season series shows the empty-episodes text
    // instead of failing. The -1 sentinel, or any other negative value, skips the lookup.
    val episodesForCurrentSeason = if (selectedSeason >=0 ){
        info.episodes[selectedSeason] ?: emptyList()
    } else emptyList()

    LazyColumn(
        modifier      = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 24.dp),
    ) {
        item {
            // The value returned for the header is invoked with this item's scope, the same
            // pattern the favourite toggle and season selector items below use.
            SeriesHeaderItem(series, info)(this)
        }

        // The favourite toggle; its label follows isFavorite, which the caller flips.
        item {
            FavoriteToggleItem(onToggleFavorite, isFavorite)(this)
        }

        item {
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 16.dp),
                color    = Color(0xFF1E1E30),
            )
        }

        item {
            SeasonSelectorItem(info, selectedSeason, onSeasonSelected)(this)
        }

        item {
            Text(
                text       = "Epizode",
                modifier   = Modifier.padding(16.dp, 10.dp),
                color      = Color.White,
                fontWeight = FontWeight.Bold,
                style      = MaterialTheme.typography.titleMedium,
            )
        }

        // The empty text depends on why the list is empty: -1 means no season is selected, which
        // shows the no-seasons message, while a selected season without episodes shows the
        // no-episodes message. With a non-empty season list, -1 appears only briefly, until the
        // effect above picks the first season.
        if (episodesForCurrentSeason.isEmpty()) {
            item {
                Text(
                    text = if (selectedSeason == -1) "Nema pronađenih sezona"
                    else "Nema epizoda",
                    modifier = Modifier.padding(12.dp),
                    color = Color(0xFFADB5BD),
                )
            }
        } else {
            // Rows are keyed by episode id so they keep their identity when the season changes.
            // Lazy list keys must be unique, so ids within one season's list may not repeat.
            items(episodesForCurrentSeason, key = { it.id }) { item ->
                EpisodeItem(
                    episode = item,
                    onClick = { onEpisodeClick(item) },
                )
            }
        }
    }
}

/**
 * Builds the top of the details page: a 280dp hero area with an image and a fade, a poster beside
 * the title and metadata, and the plot below. Blank and null strings are treated alike, and any
 * field without a value is simply not shown.
 */
@Composable
internal fun SeriesHeader(series: Series, info: SeriesInfo) {
    Column(
        modifier            = Modifier.fillMaxWidth(),
        verticalArrangement    = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Backdrop / Hero image
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(280.dp)
                .background(
                    Brush.verticalGradient(
                        colors = listOf(Color(0xFF202832), Color(0xFF090D12)),
                    ),
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            // Try to use backdrop or cover image: the first one that is not null or blank. When
            // none is, only the gradient background shows.
            val imageUrl = listOf(info.backdropUrl, series.backdropUrl, info.posterUrl, series.posterUrl).firstOrNull { !it.isNullOrBlank() }
            if (!imageUrl.isNullOrBlank()) {
                // The hero image is cropped to fill the box. The transparent-to-dark overlay
                // declared after it draws on top, fading the picture into the screen's background
                // colour at the bottom edge.
                AsyncImage(
                    model           = imageUrl,
                    contentDescription  = series.name,
                    modifier        = Modifier.fillMaxSize(),
                    contentScale    = ContentScale.Crop,
                )
            }

            // Gradient overlay
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color.Transparent,
                                Color(0xFF090D12),
                            ),
                        ),
                    ),
            )
        }

        // Poster and basic info
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp),
        ) {
            Box(
                modifier = Modifier
                    .width(120.dp)
                    .height(175.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(Color(0xFF1B222A)),
                contentAlignment = Alignment.Center,
            ) {
                // The poster prefers the info's poster and falls back to the series' poster, never
                // to a backdrop. For example, with info.posterUrl blank and series.posterUrl null,
                // posterUrl is null, so the check below shows the TV icon instead.
                val posterUrl = info.posterUrl?.takeIf { it.isNotBlank() } ?: series.posterUrl
                if (!posterUrl.isNullOrBlank()) {
                    AsyncImage(
                        model           = posterUrl,
                        contentDescription  = series.name,
                        modifier        = Modifier.fillMaxSize(),
                        contentScale    = ContentScale.Crop,
                    )
                } else {
                    Icon(
                        imageVector        = Icons.Default.Tv,
                        contentDescription = null,
                        modifier           = Modifier.size(48.dp),
                        tint               = Color(0xFF8B949E),
                    )
                }
            }

            Spacer(Modifier.width(14.dp))

            Column(
                modifier            = Modifier.fillMaxWidth().padding(top = 8.dp),
                verticalArrangement    = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text       = series.name,
                    color      = Color.White,
                    fontWeight = FontWeight.Bold,
                    style      = MaterialTheme.typography.headlineSmall,
                )

                Spacer(Modifier.height(8.dp))

                // Release date and rating each render only when present and non-blank, and the
                // rating is prefixed with a star, so "8.1" shows as "★ 8.1".
                series.releaseDate?.takeIf { it.isNotBlank() }?.let { date ->
                    Text(
                        text  = date,
                        color = Color(0xFFADB5BD),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                series.rating?.takeIf { it.isNotBlank() }?.let { rating ->
                    Text(
                        text       = "★ $rating",
                        color      = Color(0xFFFFC107),
                        fontWeight = FontWeight.Bold,
                    )
                }

                // The 4dp spacer sits inside the let, so the gap appears only when a genre line
                // follows it. Long genre lists are cut at two lines.
                series.genre?.takeIf { it.isNotBlank() }?.let { genre ->
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text      = genre,
                        color     = Color(0xFF0099D8),
                        style     = MaterialTheme.typography.bodySmall,
                        maxLines  = 2,
                    )
                }
            }
        }

        // The plot and its 14dp top gap are both skipped when the plot is null or blank, so the
        // header ends right after the poster row.
        series.plot?.takeIf { it.isNotBlank() }?.let { plot ->
            Spacer(Modifier.height(14.dp))
            Text(
                text = plot,
                modifier = Modifier.padding(horizontal = 14.dp),
                color = Color(0xFFC4CBD2),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * Rounded season chip that shows the season's name; the selected chip uses the accent blue fill
 * and the others a dark fill. Tapping it only reports the click, and the caller decides what
 * selection changes.
 */
@Composable
internal fun SeasonChip(season: SeriesSeason,
                       isSelected: Boolean,
                       onClick: () -> Unit) {
    Surface(
        modifier = Modifier.clickable(onClick = onClick),
        shape    = RoundedCornerShape(20.dp),
        color    = if (isSelected) Color(0xFF0099D8) else Color(0xFF1A2027),
        content  = {
            Text(
                text       = season.name,
                modifier   = Modifier.padding(horizontal = 15.dp, vertical = 9.dp),
                color      = Color.White,
                fontWeight = FontWeight.Bold,
            )
        },
    )
}

/**
 * One episode row: a thumbnail, the numbered title with an optional date and rating, and a play
 * icon. The whole row is the tap target.
 */
@Composable
private fun EpisodeItem(episode: SeriesEpisode, onClick: () -> Unit) {
    // The clickable modifier comes after the padding, so the 12dp and 4dp outer margins do not
    // respond to taps; only the rounded card does.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        color = Color(0xFF151B21),
    ) {
        Row(
            modifier          = Modifier.fillMaxWidth().padding(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Episode thumbnail
            Box(
                modifier = Modifier
                    .width(100.dp)
                    .height(68.dp)
                    .clip(RoundedCornerShape(9.dp))
                    .background(Color(0xFF252A31)),
                contentAlignment = Alignment.Center,
            ) {
                // The image URL must be non-blank to load; otherwise a TV icon fills the 100×68dp
                // thumbnail box.
                if (!episode.imageUrl.isNullOrBlank()) {
                    AsyncImage(
                        model           = episode.imageUrl,
                        contentDescription  = episode.title,
                        modifier        = Modifier.fillMaxSize(),
                        contentScale    = ContentScale.Crop,
                    )
                } else {
                    Icon(
                        imageVector        = Icons.Default.Tv,
                        contentDescription = null,
                        modifier           = Modifier.size(32.dp),
                        tint               = Color(0xFF8B949E),
                    )
                }
            }

            Spacer(Modifier.width(12.dp))

            Column(
                modifier            = Modifier.fillMaxWidth(),
                verticalArrangement    = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The title is the episode number, two spaces and the title, so episode 3 named
                // "Pilot" reads "E3  Pilot", wrapped to at most two lines.
                Text(
                    text       = "E${episode.episodeNumber}  ${episode.title}",
                    color      = Color.White,
                    fontWeight = FontWeight.Bold,
                    maxLines   = 2,
                )

                episode.releaseDate?.takeIf { it.isNotBlank() }?.let { date ->
                    Text(
                        text  = date,
                        color = Color(0xFF8F98A1),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }

                episode.rating?.takeIf { it.isNotBlank() }?.let { rating ->
                    Text(
                        text  = "★ $rating",
                        color = Color(0xFFFFC107),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }

            Spacer(Modifier.width(8.dp))

            // The play icon has no click handler of its own; taps on it reach the row's clickable
            // Surface.
            Icon(
                imageVector        = Icons.Default.PlayArrow,
                contentDescription = "Pusti",
                modifier           = Modifier.size(30.dp),
                tint               = Color(0xFF0099D8),
            )
        }
    }
}
