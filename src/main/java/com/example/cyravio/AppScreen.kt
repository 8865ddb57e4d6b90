/*
 * Describes the app's screens as one closed set of cases, so a `when` over a screen value can
 * cover each case. Screens that need data to open carry it as constructor fields, and the rest are
 * single objects.
 */
package com.example.cyravio

import com.example.cyravio.data.preferences.PlaybackHistoryStore
import com.cyravio.core.domain.model.Channel
import com.cyravio.core.domain.model.Movie
import com.cyravio.core.domain.model.Series
import com.cyravio.core.domain.model.VodTrack

sealed class AppScreen {
    data object Home : AppScreen()
    data class Explore(val mode: ExploreMode) : AppScreen()
    data object Movies : AppScreen()
    data object SeriesList : AppScreen()
    data object ChannelList : AppScreen()
    data class Player(val channel: Channel) : AppScreen()
    /**
     * Only the stream URL, title and return screen are required, and returnScreen is itself an
     * AppScreen value. Every other field defaults to empty, null or false, so callers pass just
     * what they have.
     */
    data class VodPlayer(
        val streamUrl: String,
        val title: String,
        val returnScreen: AppScreen,
        val alternativeStreamUrls: List<String> = emptyList(),
        val catchUpDebugInfo: String? = null,
        val subtitleTracks: List<VodTrack> = emptyList(),
        val audioTracks: List<VodTrack> = emptyList(),
        val tmdbId: Int? = null,
        val seasonNumber: Int? = null,
        val episodeNumber: Int? = null,
        val hasPrevious: Boolean = false,
        val hasNext: Boolean = false,
        val historyRef: PlaybackHistoryStore.ContentRef? = null
    ) : AppScreen()
    data object Settings : AppScreen()
    data object XtreamLogin : AppScreen()
    data class CatchUp(val channel: Channel) : AppScreen()
    data class MovieDetails(val movie: Movie) : AppScreen()
    data class SeriesDetails(val series: Series, val selectedSeason: Int? = null) : AppScreen()
    data object Playlists : AppScreen()
}
