/*
 * Routes the whole app through a single remembered `AppScreen` value and draws the matching phone
 * or Android TV screen for it. Every screen callback changes that value, and the when block draws
 * whatever it holds next. The function also owns the per-context stores for favorites, playback
 * history, live history and saved profiles, plus the view models that screens share. Shared
 * return-screen and live-restore variables carry navigation context between branches. Playback
 * history is keyed by a hash of the active source, so each account keeps its own history.
 */
package com.example.cyravio

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.cyravio.data.XtreamPreferences
import com.example.cyravio.data.preferences.FavoriteChannelsStore
import com.example.cyravio.data.preferences.FavoriteContentStore
import com.example.cyravio.data.preferences.LiveHistoryStore
import com.example.cyravio.data.preferences.PlaybackHistoryStore
import com.example.cyravio.guide.FirstRunGuide
import com.example.cyravio.guide.GuideSection
import com.example.cyravio.tv.channels.TvChannelListScreen
import com.example.cyravio.tv.home.TvHomeScreen
import com.example.cyravio.tv.login.TvLoginScreen
import com.example.cyravio.tv.movies.TvMovieDetailsScreen
import com.example.cyravio.tv.movies.TvMoviesScreen
import com.example.cyravio.tv.player.TvPlayerScreen
import com.example.cyravio.tv.series.TvSeriesDetailsScreen
import com.example.cyravio.tv.series.TvSeriesScreen
import com.example.cyravio.tv.vod.TvVodPlayerScreen
import com.example.cyravio.ui.auth.AuthViewModel
import com.example.cyravio.ui.catchup.CatchUpScreen
import com.example.cyravio.ui.catchup.CatchUpViewModel
import com.example.cyravio.ui.channels.ChannelListScreen
import com.example.cyravio.ui.channels.ChannelListUiState
import com.example.cyravio.ui.channels.ChannelListViewModel
import com.example.cyravio.ui.explore.ContinueItem
import com.example.cyravio.ui.explore.ExploreScreen
import com.example.cyravio.ui.home.HomeScreen
import com.example.cyravio.ui.login.XtreamLoginScreen
import com.example.cyravio.ui.movies.MovieDetailsScreen
import com.example.cyravio.ui.movies.MoviesScreen
import com.example.cyravio.ui.movies.MoviesUiState
import com.example.cyravio.ui.movies.MoviesViewModel
import com.example.cyravio.ui.player.PlayerScreen
import com.example.cyravio.ui.player.VodPlayerScreen
import com.example.cyravio.ui.series.SeriesDetailsScreen
import com.example.cyravio.ui.series.SeriesDetailsUiState
import com.example.cyravio.ui.series.SeriesDetailsViewModel
import com.example.cyravio.ui.series.SeriesScreen
import com.example.cyravio.ui.series.SeriesUiState
import com.example.cyravio.ui.series.SeriesViewModel
import com.example.cyravio.ui.settings.PlaylistsScreen
import com.example.cyravio.ui.settings.SettingsScreen
import com.example.cyravio.ui.splash.SplashScreen
import com.example.cyravio.util.DeviceType
import com.cyravio.core.domain.model.Channel
import com.cyravio.core.domain.model.Movie
import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.core.domain.model.Series
import com.cyravio.core.domain.model.SeriesEpisode
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import java.security.MessageDigest

@Composable
fun IptvApp(
    channelViewModel: ChannelListViewModel,
    authViewModel: AuthViewModel = viewModel(),
) {
    val context: Context = LocalContext.current
    // Each store is created once for the current context and reused on later recompositions; a
    // different context would build fresh instances.
    val favoriteStore = remember(context) { FavoriteContentStore(context) }
    val favoriteChannelsStore = remember(context) { FavoriteChannelsStore(context) }
    val playbackHistory = remember(context) { PlaybackHistoryStore(context) }
    val liveHistory = remember(context) { LiveHistoryStore(context) }
    val xtreamPreferences = remember(context) { XtreamPreferences(context) }
    // The device type is computed once here, and every branch below picks its TV or phone
    // composable from this flag.
    val isAndroidTv = remember(context) { DeviceType.isAndroidTv(context) }

    var splashFinished by remember { mutableStateOf(false) }
    // The app starts on the login route; the restore call after the splash moves it to Home when a
    // saved login is accepted.
    var screen by remember { mutableStateOf<AppScreen>(AppScreen.XtreamLogin) }
    // Set just before opening movie or series details, and read by their back actions, so details
    // return to whichever list or explore mode opened them.
    var detailsReturnScreen by remember { mutableStateOf<AppScreen>(AppScreen.Home) }
    // The live player's back action returns here, so a channel opened from Explore goes back to
    // Explore instead of the channel list.
    var channelsReturnScreen by remember { mutableStateOf<AppScreen>(AppScreen.ChannelList) }

    // Category and channel IDs handed to the TV channel list as its starting selection, so coming
    // back from a player or catch-up lands on the same place.
    var liveRestoreCategory by remember { mutableStateOf<String?>(null) }
    var liveRestoreChannelId by remember { mutableStateOf<String?>(null) }

    val account by authViewModel.account.collectAsStateWithLifecycle()
    val currentSource by authViewModel.currentSource.collectAsStateWithLifecycle()
    // Recomputed only when the source changes. It is null while no source is active, and then no
    // playback or live history is read or written.
    val activeSourceId = remember(currentSource) { currentSource?.let { sourceIdentity(it) } }

    // Re-check device activation every minute while a source is active.
    LaunchedEffect(currentSource) {
        // The effect restarts whenever the source changes, which cancels the previous loop. With
        // no source it exits at once, and no checks run after logout.
        if (currentSource == null) return@LaunchedEffect
        while (isActive) {
            // The first check runs immediately, because the delay comes after it. If the device is
            // no longer activated, cached channels are cleared and the user is sent back to login.
            authViewModel.checkDeviceStillActivated {
                channelViewModel.clearChannelData()
                screen = AppScreen.XtreamLogin
            }
            delay(60_000L)
        }
    }

    val loading by authViewModel.loading.collectAsStateWithLifecycle()
    val error by authViewModel.error.collectAsStateWithLifecycle()
    val licenseLabel by authViewModel.licenseLabel.collectAsStateWithLifecycle()
    val channelState by channelViewModel.uiState.collectAsStateWithLifecycle()
    val channelCategories by channelViewModel.categories.collectAsStateWithLifecycle()
    val channelEpgState by channelViewModel.epgState.collectAsStateWithLifecycle()

    val moviesViewModel: MoviesViewModel = viewModel()
    val seriesViewModel: SeriesViewModel = viewModel()
    val seriesDetailsViewModel: SeriesDetailsViewModel = viewModel()
    val seriesDetailsState by seriesDetailsViewModel.state.collectAsStateWithLifecycle()

    // Returning early keeps everything below, including the saved-login restore, from running
    // until the splash reports it has finished. The activation loop above is declared first, so it
    // is already registered during the splash.
    if (!splashFinished) {
        SplashScreen(onFinished = { splashFinished = true })
        return
    }

    // Keyed on Unit, this runs once when the post-splash part first enters composition, and only
    // moves to Home if the restore callback fires.
    LaunchedEffect(Unit) {
        authViewModel.restoreXtreamLogin { screen = AppScreen.Home }
    }

    when (val s = screen) {
        AppScreen.XtreamLogin -> {
            // On TV the login is device-based only (MAC plus key, with an optional forced check).
            // The phone screen also offers a direct Xtream login.
            if (isAndroidTv) {
                TvLoginScreen(
                    onDeviceCheck = { mac, key, forceCheck ->
                        authViewModel.checkDeviceActivation(mac, key, { ok, _ ->
                            if (ok) screen = AppScreen.Home
                        }, forceCheck)
                    },
                    loading = loading,
                    error = error,
                )
            } else {
                XtreamLoginScreen(
                    onLogin = { src ->
                        authViewModel.loginXtream(src) { screen = AppScreen.Home }
                    },
                    onDeviceCheck = { mac, key ->
                        authViewModel.checkDeviceActivation(mac, key, { ok, _ ->
                            if (ok) screen = AppScreen.Home
                        })
                    },
                    loading = loading,
                    errorMessage = error,
                )
            }
        }

        AppScreen.Home -> {
            // Falls back to a fixed label when no account is loaded yet.
            val username = account?.username ?: "Korisnik"
            val activeUntil = when {
                account?.isUnlimited == true -> "Neograničeno"
                // An unlimited account wins over any expiration date. Otherwise the date is shown
                // when present, else the fixed "not available" label.
                account?.expirationDate != null -> account?.expirationDate ?: "Nije dostupno"
                else -> "Nije dostupno"
            }
            // Each Home action does nothing unless an Xtream source is active, so a tap with no
            // source stays on Home. The load call is made before the screen switch, so the target
            // screen opens with loading already started.
            val homeLiveTv: () -> Unit = {
                val xt = authViewModel.currentXtreamSource
                if (xt != null) {
                    channelViewModel.loadXtreamChannels(xt)
                    screen = AppScreen.ChannelList
                }
            }
            val homeMovies: () -> Unit = {
                val xt = authViewModel.currentXtreamSource
                if (xt != null) {
                    moviesViewModel.load(xt)
                    screen = AppScreen.Movies
                }
            }
            val homeSeries: () -> Unit = {
                val xt = authViewModel.currentXtreamSource
                if (xt != null) {
                    seriesViewModel.load(xt)
                    screen = AppScreen.SeriesList
                }
            }
            // Search and Continue load live, movie and series data together, because the Explore
            // screen draws all three and matches history against them.
            val homeSearch: () -> Unit = {
                val xt = authViewModel.currentXtreamSource
                if (xt != null) {
                    channelViewModel.loadXtreamChannels(xt)
                    moviesViewModel.load(xt)
                    seriesViewModel.load(xt)
                    screen = AppScreen.Explore(ExploreMode.Search)
                }
            }
            val homeContinue: () -> Unit = {
                val xt = authViewModel.currentXtreamSource
                if (xt != null) {
                    channelViewModel.loadXtreamChannels(xt)
                    moviesViewModel.load(xt)
                    seriesViewModel.load(xt)
                    screen = AppScreen.Explore(ExploreMode.Library)
                }
            }
            val homeSettings: () -> Unit = { screen = AppScreen.Settings }
            // Channel data is cleared and the app returns to login only in the logout callback, so
            // nothing is reset unless the logout actually completes.
            val homeLogout: () -> Unit = {
                authViewModel.manualLogout {
                    channelViewModel.clearChannelData()
                    screen = AppScreen.XtreamLogin
                }
            }
            // FirstRunGuide wraps the Home screen for both device types; the same action lambdas
            // are passed to either layout.
            FirstRunGuide(section = GuideSection.Home, isTv = isAndroidTv) {
                if (isAndroidTv) {
                    TvHomeScreen(
                        username = username,
                        expiration = activeUntil,
                        licenseLabel = licenseLabel,
                        onLiveTv = homeLiveTv,
                        onMovies = homeMovies,
                        onSeries = homeSeries,
                        onSearch = homeSearch,
                        onLibrary = homeContinue,
                        onSettings = homeSettings,
                        onLogout = homeLogout,
                    )
                } else {
                    HomeScreen(
                        username = username,
                        activeUntil = activeUntil,
                        licenseLabel = licenseLabel,
                        onLiveTv = homeLiveTv,
                        onMovies = homeMovies,
                        onSeries = homeSeries,
                        onSearch = homeSearch,
                        onContinue = homeContinue,
                        onSettings = homeSettings,
                        onLogout = homeLogout,
                    )
                }
            }
        }

        AppScreen.Settings -> {
            // The Settings back action always returns to Home, and the Playlists back action
            // returns to Settings, giving a fixed two-level chain.
            SettingsScreen(
                username = account?.username ?: "Korisnik",
                licenseLabel = licenseLabel,
                onPlaylists = { screen = AppScreen.Playlists },
                onBack = { screen = AppScreen.Home },
            )
        }

        AppScreen.Playlists -> {
            // The profile list is read when this branch enters composition and is refreshed by
            // hand after each change, because editing preferences does not recompose by itself.
            var savedProfiles by remember { mutableStateOf(xtreamPreferences.profiles()) }
            PlaylistsScreen(
                profiles = savedProfiles,
                activeCodes = currentSource,
                isAndroidTv = isAndroidTv,
                isChecking = loading,
                statusMessage = error,
                onUse = { selected, removeSource ->
                    authViewModel.loginXtream(selected) {
                        // The old profile is removed only after the new login succeeds, and never
                        // when it is the same profile just selected. Channel data is cleared so
                        // the list reloads for the new source.
                        if (removeSource != null && removeSource != selected) {
                            xtreamPreferences.removeProfile(removeSource)
                        }
                        savedProfiles = xtreamPreferences.profiles()
                        channelViewModel.clearChannelData()
                        screen = AppScreen.Home
                    }
                },
                onRemove = {
                    xtreamPreferences.removeProfile(it)
                    savedProfiles = xtreamPreferences.profiles()
                },
                onBack = { screen = AppScreen.Settings },
            )
        }

        is AppScreen.Explore -> {
            // These flows are collected only while Explore is shown. The other branches use the
            // view models directly.
            val moviesState by moviesViewModel.state.collectAsStateWithLifecycle()
            val seriesState by seriesViewModel.state.collectAsStateWithLifecycle()
            // Details remember the exact Explore route, mode included, as their return target. If
            // loading extra info fails, details still open with the basic movie object.
            val openMovie: (Movie) -> Unit = { movie ->
                detailsReturnScreen = s
                moviesViewModel.loadMovieInfo(
                    movie,
                    onLoaded = { screen = AppScreen.MovieDetails(it) },
                    onFailure = { screen = AppScreen.MovieDetails(movie) },
                )
            }
            val openSeries: (Series, Int?) -> Unit = { series, season ->
                detailsReturnScreen = s
                screen = AppScreen.SeriesDetails(series, season)
            }
            // Catalogs are indexed by ID to match history entries. Before a catalog reaches its
            // Loaded state the map is empty, so the continue list stays empty until the loads
            // started from Home finish and this recomposes.
            val movies = (moviesState as? MoviesUiState.Loaded)?.movies.orEmpty().associateBy { it.id }
            val allSeries = (seriesState as? SeriesUiState.Loaded)?.series.orEmpty().associateBy { it.id }
            // History rows are built only in Library mode with an active source; in Search mode
            // the list is empty.
            val continueItems = if (s.mode == ExploreMode.Library && activeSourceId != null) {
                playbackHistory.entries(activeSourceId)
                    .mapNotNull { entry ->
                        val progress = if (entry.durationMs <= 0) 0
                        else ((entry.positionMs * 100) / entry.durationMs).toInt().coerceIn(0, 99)
                        when (entry.ref.kind) {
                            PlaybackHistoryStore.Kind.MOVIE -> {
                                // Entries whose movie or series is missing from the loaded catalog
                                // are dropped rather than shown without a target.
                                val movie = movies[entry.ref.contentId] ?: return@mapNotNull null
                                ContinueItem(entry.title, "Film", progress) { openMovie(movie) }
                            }
                            PlaybackHistoryStore.Kind.SERIES -> {
                                val series = allSeries[entry.ref.contentId] ?: return@mapNotNull null
                                // A series row reopens the details on the season stored in the
                                // history reference.
                                ContinueItem(entry.title, "Epizoda", progress) {
                                    openSeries(series, entry.ref.season)
                                }
                            }
                        }
                    }.take(30)
            } else emptyList()
            // Keeps the order of the live history and drops channel IDs that are not in the loaded
            // channel list.
            val recentLiveChannels = if (s.mode == ExploreMode.Library && activeSourceId != null) {
                val byChannelId = (channelState as? ChannelListUiState.Loaded)?.channels.orEmpty()
                    .associateBy { it.id }
                liveHistory.entries(activeSourceId).mapNotNull { byChannelId[it] }
            } else emptyList()
            ExploreScreen(
                mode = s.mode,
                liveState = channelState,
                moviesState = moviesState,
                seriesState = seriesState,
                favoriteChannels = favoriteChannelsStore.load(),
                favoriteMovieIds = favoriteStore.movieIds(),
                favoriteSeriesIds = favoriteStore.seriesIds(),
                continueItems = continueItems,
                recentLiveChannels = recentLiveChannels,
                onChannelClick = {
                    channelsReturnScreen = s
                    screen = AppScreen.Player(it)
                },
                onMovieClick = openMovie,
                onSeriesClick = { openSeries(it, null) },
                onClose = { screen = AppScreen.Home },
            )
        }

        AppScreen.Movies -> {
            // Same flow as the Explore version, but details always return to the movie list.
            val openMovie: (Movie) -> Unit = { movie ->
                detailsReturnScreen = AppScreen.Movies
                moviesViewModel.loadMovieInfo(
                    movie,
                    onLoaded = { screen = AppScreen.MovieDetails(it) },
                    onFailure = { screen = AppScreen.MovieDetails(movie) },
                )
            }
            FirstRunGuide(section = GuideSection.Movies, isTv = isAndroidTv) {
                if (isAndroidTv) {
                    TvMoviesScreen(
                        viewModel = moviesViewModel,
                        onMovieClick = openMovie,
                        onBack = { screen = AppScreen.Home },
                    )
                } else {
                    MoviesScreen(
                        viewModel = moviesViewModel,
                        onMovieClick = openMovie,
                        onBack = { screen = AppScreen.Home },
                    )
                }
            }
        }

        is AppScreen.MovieDetails -> {
            // Keyed on the movie ID, so opening a different movie re-reads its favorite flag. The
            // toggle calls store the value the store returns as the new state.
            var isFavorite by remember(s.movie.id) { mutableStateOf(favoriteStore.isMovie(s.movie.id)) }
            val openMoviePlayer: () -> Unit = {
                val movie = s.movie
                val streamUrl = movie.streamUrl
                if (!streamUrl.isNullOrBlank()) {
                    val ref = activeSourceId?.let {
                        PlaybackHistoryStore.ContentRef(it, PlaybackHistoryStore.Kind.MOVIE, movie.id)
                    }
                    // The details route itself is the player's return target, so back from
                    // playback comes back to these details.
                    screen = AppScreen.VodPlayer(
                        streamUrl = streamUrl,
                        title = movie.name,
                        returnScreen = s,
                        subtitleTracks = movie.subtitleTracks,
                        audioTracks = movie.audioTracks,
                        tmdbId = movie.tmdbId,
                        historyRef = ref,
                    )
                }
            }
            if (isAndroidTv) {
                TvMovieDetailsScreen(
                    movie = s.movie,
                    isFavorite = isFavorite,
                    onFavorite = { isFavorite = favoriteStore.toggleMovie(s.movie.id) },
                    onPlay = openMoviePlayer,
                    onBack = { screen = detailsReturnScreen },
                )
            } else {
                MovieDetailsScreen(
                    movie = s.movie,
                    isFavorite = isFavorite,
                    onToggleFavorite = { isFavorite = favoriteStore.toggleMovie(s.movie.id) },
                    onPlay = openMoviePlayer,
                    onBack = { screen = detailsReturnScreen },
                )
            }
        }

        // Series details open with no preselected season from the list.
        AppScreen.SeriesList -> {
            val openSeries: (Series) -> Unit = { series ->
                detailsReturnScreen = AppScreen.SeriesList
                screen = AppScreen.SeriesDetails(series, null)
            }
            FirstRunGuide(section = GuideSection.Series, isTv = isAndroidTv) {
                if (isAndroidTv) {
                    TvSeriesScreen(
                        viewModel = seriesViewModel,
                        onSeriesClick = openSeries,
                        onBack = { screen = AppScreen.Home },
                    )
                } else {
                    SeriesScreen(
                        viewModel = seriesViewModel,
                        onSeriesClick = openSeries,
                        onBack = { screen = AppScreen.Home },
                    )
                }
            }
        }

        is AppScreen.SeriesDetails -> {
            // Same per-ID favorite handling as for movies, using the series set.
            var isFavorite by remember(s.series.id) { mutableStateOf(favoriteStore.isSeries(s.series.id)) }
            // Neighbour flags come from the loaded season sorted by episode number. With episodes
            // 1, 2, 3 and episode 3 clicked, the index is 2, hasPrevious is true and hasNext is
            // false, because 2 is not below lastIndex 2. An episode not found gives -1, and both
            // flags are false.
            val openEpisode: (SeriesEpisode, Int) -> Unit = { episode, seasonNumber ->
                val loadedInfo = (seriesDetailsState as? SeriesDetailsUiState.Loaded)?.info
                val episodes = loadedInfo?.episodes?.get(seasonNumber).orEmpty()
                    .sortedBy { it.episodeNumber }
                val currentIndex = episodes.indexOfFirst { it.id == episode.id }
                val ref = activeSourceId?.let {
                    // The reference records source, series, season and episode, so history can
                    // point back to the exact episode.
                    PlaybackHistoryStore.ContentRef(
                        it, PlaybackHistoryStore.Kind.SERIES, s.series.id,
                        seasonNumber, episode.episodeNumber,
                    )
                }
                screen = AppScreen.VodPlayer(
                    streamUrl = episode.streamUrl,
                    title = "${s.series.name} - E${episode.episodeNumber} ${episode.title}",
                    returnScreen = AppScreen.SeriesDetails(s.series, seasonNumber),
                    subtitleTracks = episode.subtitleTracks,
                    audioTracks = episode.audioTracks,
                    tmdbId = loadedInfo?.tmdbId,
                    seasonNumber = seasonNumber,
                    episodeNumber = episode.episodeNumber,
                    hasPrevious = currentIndex > 0,
                    hasNext = currentIndex in 0 until episodes.lastIndex,
                    historyRef = ref,
                )
            }
            val xt = authViewModel.currentXtreamSource
            // With no active Xtream source nothing is drawn for this route, since both details
            // screens need the source to load episodes.
            if (xt != null) {
                if (isAndroidTv) {
                    TvSeriesDetailsScreen(
                        series = s.series,
                        isFavorite = isFavorite,
                        onFavoriteClick = { isFavorite = favoriteStore.toggleSeries(s.series.id) },
                        viewModel = seriesDetailsViewModel,
                        source = xt,
                        initialSeasonNumber = s.selectedSeason,
                        onEpisodeClick = openEpisode,
                        onBack = { screen = detailsReturnScreen },
                    )
                } else {
                    SeriesDetailsScreen(
                        series = s.series,
                        isFavorite = isFavorite,
                        onToggleFavorite = { isFavorite = favoriteStore.toggleSeries(s.series.id) },
                        viewModel = seriesDetailsViewModel,
                        source = xt,
                        initialSeason = s.selectedSeason,
                        onEpisodeClick = openEpisode,
                        onBack = { screen = detailsReturnScreen },
                    )
                }
            }
        }

        AppScreen.ChannelList -> {
            // Only the TV click handler updates the restore markers before opening the player. On
            // phones the markers stay unchanged.
            val openLive: (Channel) -> Unit = { ch ->
                channelsReturnScreen = AppScreen.ChannelList
                screen = AppScreen.Player(ch)
            }
            val refreshLive: () -> Unit = { channelViewModel.refreshXtreamLiveTv() }
            FirstRunGuide(section = GuideSection.Live, isTv = isAndroidTv) {
                if (isAndroidTv) {
                    TvChannelListScreen(
                        state = channelState,
                        categories = channelCategories,
                        epgState = channelEpgState,
                        onRequestEpg = { channelViewModel.loadEpgForChannel(it) },
                        onChannelClick = {
                            liveRestoreCategory = it.categoryId
                            liveRestoreChannelId = it.id
                            openLive(it)
                        },
                        onCatchUpClick = {
                            liveRestoreCategory = it.categoryId
                            screen = AppScreen.CatchUp(it)
                        },
                        initialCategoryId = liveRestoreCategory,
                        initialChannelId = liveRestoreChannelId,
                        onRefresh = refreshLive,
                        onBack = { screen = AppScreen.Home },
                    )
                } else {
                    ChannelListScreen(
                        uiState = channelState,
                        onChannelClick = openLive,
                        onCatchUp = {
                            liveRestoreCategory = it.categoryId
                            screen = AppScreen.CatchUp(it)
                        },
                        onBack = { screen = AppScreen.Home },
                        onRefresh = refreshLive,
                    )
                }
            }
        }

        is AppScreen.CatchUp -> {
            val xtreamSource = currentSource
            // The catch-up view model is requested only while this route is shown. Its state is
            // collected here and passed into the screen.
            val catchUpViewModel: CatchUpViewModel = viewModel()
            val catchUpState by catchUpViewModel.state.collectAsStateWithLifecycle()
            // Reloads when either the source or the channel changes. If the source is gone, the
            // route goes back to Home instead of loading.
            LaunchedEffect(xtreamSource, s.channel.id) {
                if (xtreamSource == null) screen = AppScreen.Home
                else catchUpViewModel.load(xtreamSource, s.channel)
            }
            if (xtreamSource != null) {
                CatchUpScreen(
                    channel = s.channel,
                    state = catchUpState,
                    isAndroidTv = isAndroidTv,
                    onPlay = { program ->
                        val url = catchUpViewModel.playUrl(xtreamSource, s.channel, program)
                        if (url != null) {
                            // The local-time URL is offered as a fallback only when it exists and
                            // differs from the primary URL, so the list holds zero or one entry.
                            val fallbackUrls = listOfNotNull(
                                catchUpViewModel.localTimeUrl(xtreamSource, s.channel, program),
                            ).filter { it != url }
                            screen = AppScreen.VodPlayer(
                                streamUrl = url,
                                title = s.channel.name + " · " + program.title,
                                returnScreen = s,
                                alternativeStreamUrls = fallbackUrls,
                                catchUpDebugInfo = "Kanal ID " + s.channel.id +
                                    " · EPG " + program.startToken +
                                    " · has_archive " + (program.serverArchiveStatus ?: "nije poslato"),
                            )
                        }
                    },
                    onRefresh = { catchUpViewModel.load(xtreamSource, s.channel) },
                    onBack = { screen = AppScreen.ChannelList },
                )
            }
        }

        is AppScreen.Player -> {
            // Records the channel once for each source and channel pair while this route is shown.
            // Switching channels re-keys the effect and records the new one.
            LaunchedEffect(activeSourceId, s.channel.id) {
                if (activeSourceId != null) liveHistory.record(activeSourceId, s.channel.id)
            }
            // The switchable list is the loaded channels in the same category. Before the channel
            // list is loaded, only the current channel is offered.
            val currentList = (channelState as? ChannelListUiState.Loaded)?.channels
                ?.filter { it.categoryId == s.channel.categoryId }
                ?: listOf(s.channel)
            if (isAndroidTv) {
                // On TV, switching updates the restore markers so that back lands on the last
                // channel watched. The phone switch below leaves them untouched.
                val switchChannel: (Channel) -> Unit = { next ->
                    liveRestoreCategory = next.categoryId
                    liveRestoreChannelId = next.id
                    screen = AppScreen.Player(next)
                }
                TvPlayerScreen(
                    channel = s.channel,
                    channels = currentList,
                    onChannelSwitch = switchChannel,
                    onBack = {
                        liveRestoreCategory = s.channel.categoryId
                        liveRestoreChannelId = s.channel.id
                        screen = channelsReturnScreen
                    },
                )
            } else {
                val playerBack: () -> Unit = { screen = channelsReturnScreen }
                PlayerScreen(
                    channel = s.channel,
                    channels = currentList,
                    onChannelSwitch = { screen = AppScreen.Player(it) },
                    onBack = playerBack,
                )
            }
        }

        is AppScreen.VodPlayer -> {
            // Episode navigation applies only when playback was started from series details with a
            // known season. Movies and catch-up get an empty list.
            val series = s.returnScreen as? AppScreen.SeriesDetails
            val info = if (series != null) (seriesDetailsState as? SeriesDetailsUiState.Loaded)?.info else null
            val episodes = if (series != null && series.selectedSeason != null) {
                info?.episodes?.get(series.selectedSeason).orEmpty().sortedBy { it.episodeNumber }
            } else emptyList()
            // The current episode is found by matching its stream URL in that season. No match
            // gives -1, and previous and next then do nothing.
            val index = episodes.indexOfFirst { it.streamUrl == s.streamUrl }
            // Moves by offset within the sorted season. With index 1 of four episodes and offset
            // +1, the target is 2, hasPrevious is true and hasNext is true (2 < 3). Targets
            // outside the list, or an unknown index, are ignored.
            val openEpisodeRelative: (Int) -> Unit = { offset ->
                val target = index + offset
                if (index >= 0 && target in episodes.indices && series != null) {
                    val next = episodes[target]
                    screen = AppScreen.VodPlayer(
                        streamUrl = next.streamUrl,
                        title = series.series.name + " - E" + next.episodeNumber + " " + next.title,
                        returnScreen = series,
                        subtitleTracks = next.subtitleTracks,
                        audioTracks = next.audioTracks,
                        tmdbId = s.tmdbId,
                        seasonNumber = next.seasonNumber,
                        episodeNumber = next.episodeNumber,
                        hasPrevious = target > 0,
                        hasNext = target < episodes.size - 1,
                        historyRef = s.historyRef?.copy(
                            season = next.seasonNumber,
                            episode = next.episodeNumber,
                        ),
                    )
                }
            }
            // The episode number and count come from the rebuilt list and are null when the
            // episode or season cannot be found. The previous and next flags still come from the
            // route.
            val episodeNumber = if (index >= 0) episodes[index].episodeNumber else null
            val playPrevious = { openEpisodeRelative(-1) }
            val playNext = { openEpisodeRelative(1) }
            val playerBack = { screen = s.returnScreen }
            if (isAndroidTv) {
                TvVodPlayerScreen(
                    url = s.streamUrl,
                    alternativeUrls = s.alternativeStreamUrls,
                    catchUpDebugInfo = s.catchUpDebugInfo,
                    title = s.title,
                    subtitleTracks = s.subtitleTracks,
                    audioTracks = s.audioTracks,
                    tmdbId = s.tmdbId,
                    seasonNumber = s.seasonNumber,
                    episodeNumber = episodeNumber,
                    episodeCount = episodes.takeIf { it.isNotEmpty() }?.size,
                    hasPrevious = s.hasPrevious,
                    hasNext = s.hasNext,
                    historyRef = s.historyRef,
                    onPrevious = playPrevious,
                    onNext = playNext,
                    onBack = playerBack,
                )
            } else {
                // The phone player is not given the TMDB ID, season number or episode count,
                // unlike the TV player.
                VodPlayerScreen(
                    url = s.streamUrl,
                    alternativeUrls = s.alternativeStreamUrls,
                    catchUpDebugInfo = s.catchUpDebugInfo,
                    title = s.title,
                    subtitleTracks = s.subtitleTracks,
                    audioTracks = s.audioTracks,
                    episodeNumber = episodeNumber,
                    episodeCount = episodes.takeIf { it.isNotEmpty() }?.size,
                    hasPrevious = s.hasPrevious,
                    hasNext = s.hasNext,
                    historyRef = s.historyRef,
                    onPrevious = playPrevious,
                    onNext = playNext,
                    onBack = playerBack,
                )
            }
        }
    }
}

// Hex SHA-256 of the normalized host and username, used as the per-source history key.
private fun sourceIdentity(source: PlaylistSource.XtreamCodes): String {
    val raw = source.host.trimEnd('/').lowercase() + "|" + source.username
    val digest = MessageDigest.getInstance("SHA-256").digest(raw.toByteArray(Charsets.UTF_8))
    // Each byte is masked to 0–255 and written as two lowercase hex digits, giving a 64-character
    // string.
    return digest.joinToString("") { (it.toInt() and 0xff).toString(16).padStart(2, '0') }
}
