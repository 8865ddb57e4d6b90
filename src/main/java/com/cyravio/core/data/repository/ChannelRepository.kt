/*
 * Loads channels, categories, EPG, catch-up listings, VOD and series for a playlist source. M3U
 * URLs are downloaded and parsed on the IO dispatcher. Xtream sources go to per-area clients
 * (account, live, EPG, VOD, series), which by default share one XtreamHttpClient built over one
 * OkHttpClient. Most methods only pass calls through. The catch-up path has more logic:
 * loadCatchUpEpg reads the server clock, filters archive listings through CatchUpPolicy and can
 * fall back to generated hourly slots. The resulting CatchUpProgram values then feed
 * buildCatchUpUrl or buildCatchUpLocalTimeUrl to produce a stream URL.
 */
package com.cyravio.core.data.repository

import com.cyravio.core.data.remote.CatchUpPolicy
import com.cyravio.core.data.remote.XtreamAccountClient
import com.cyravio.core.data.remote.XtreamEpgClient
import com.cyravio.core.data.remote.XtreamHttpClient
import com.cyravio.core.data.remote.XtreamLiveClient
import com.cyravio.core.data.remote.XtreamSeriesClient
import com.cyravio.core.data.remote.XtreamVodClient
import com.cyravio.core.domain.model.CatchUpProgram
import com.cyravio.core.domain.model.Channel
import com.cyravio.core.domain.model.ChannelCategory
import com.cyravio.core.domain.model.EpgProgram
import com.cyravio.core.domain.model.Movie
import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.core.domain.model.Series
import com.cyravio.core.domain.model.SeriesInfo
import com.cyravio.core.domain.model.XtreamAccountInfo

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

/**
 * The default arguments build on each other, so passing only httpClient still routes every Xtream
 * client through it. Passing a custom xtreamHttpClient does not change the httpClient that
 * loadFromM3u uses for M3U downloads.
 */
class ChannelRepository(
    private val httpClient: OkHttpClient = OkHttpClient(),
    private val xtreamHttpClient: XtreamHttpClient = XtreamHttpClient(httpClient),
    private val accountClient: XtreamAccountClient = XtreamAccountClient(xtreamHttpClient),
    private val liveClient: XtreamLiveClient = XtreamLiveClient(xtreamHttpClient),
    private val epgClient: XtreamEpgClient = XtreamEpgClient(xtreamHttpClient),
    private val vodClient: XtreamVodClient = XtreamVodClient(xtreamHttpClient),
    private val seriesClient: XtreamSeriesClient = XtreamSeriesClient(xtreamHttpClient),
) {
    /**
     * Loads account/profile details for an Xtream playlist source.
     */
    suspend fun getXtreamAccountInfo(source: PlaylistSource.XtreamCodes): XtreamAccountInfo =
        accountClient.getAccountInfo(source)

    /**
     * Loads channels from a single playlist source.
     */
    suspend fun loadChannels(source: PlaylistSource): List<Channel> = when (source) {
        is PlaylistSource.M3uUrl -> loadFromM3u(source)
        is PlaylistSource.XtreamCodes -> liveClient.getChannels(source)
    }

    /**
     * Loads channel categories from a single playlist source (M3U group-titles or Xtream categories).
     */
    suspend fun loadCategories(source: PlaylistSource): List<ChannelCategory> = when (source) {
        is PlaylistSource.M3uUrl -> loadFromM3u(source).mapNotNull { it.categoryId }
            .distinct()
            .map { name -> ChannelCategory(id = name, name = name) }
        is PlaylistSource.XtreamCodes -> liveClient.getCategories(source)
    }

    /**
     * Fetches short EPG for an Xtream live stream. Not supported for M3U sources.
     */
    suspend fun loadShortEpg(
        source: PlaylistSource.XtreamCodes,
        channel: Channel,
        limit: Int = 8,
    ): List<EpgProgram> {
        // Xtream stream ids must be numeric. A channel whose id is not an integer fails here with
        // IllegalArgumentException before any request is made.
        val streamId = channel.id.toIntOrNull()
            ?: throw IllegalArgumentException("Neispravan stream ID za EPG.")
        return epgClient.getShortEpg(source, streamId, limit)
    }

    /**
     * Fetches timeshift archive listings for a channel.
     * Falls back to generated hourly slots when the server lists nothing.
     */
    suspend fun loadCatchUpEpg(
        source: PlaylistSource.XtreamCodes,
        channel: Channel,
    ): List<CatchUpProgram> {
        val streamId = channel.id.toIntOrNull()
            ?: throw IllegalArgumentException("Neispravan stream ID za arhivu.")
        // A failed clock lookup is tolerated by turning it into null. Filtering then uses device
        // time, start tokens are left as they are, and the hourly-slot fallback is skipped.
        val serverClock = try {
            epgClient.getServerClock(source)
        } catch (exception: CancellationException) {
            // Cancellation is caught before the general Exception branch and rethrown, so a
            // cancelled coroutine is not reported as a missing clock.
            throw exception
        } catch (_: Exception) {
            null
        }
        val nowMillis = serverClock?.nowMillis ?: System.currentTimeMillis()

        // Archive errors are rethrown only if no fallback listing can be produced.
        var archiveError: Exception? = null
        val archivePrograms = try {
            epgClient.getArchiveEpg(source, streamId)
        } catch (exception: CancellationException) {
            // Rethrown for the same reason as the clock lookup, so cancellation is never recorded
            // as an archive error.
            throw exception
        } catch (exception: Exception) {
            // The error is kept rather than thrown, because generated slots may still give a
            // usable listing.
            archiveError = exception
            emptyList()
        }

        // Keeps programs that CatchUpPolicy allows for the channel's provider days, server
        // confirmation and current time. It then drops programs without a valid duration and
        // removes duplicates by start time, keeping the first one. The result is sorted newest
        // first. For example, two entries that both start at 1000 ms leave only the earlier one in
        // the list.
        val fromServer = archivePrograms
            .filter { program ->
                CatchUpPolicy.isSelectable(
                    startMillis = program.startTimeMillis,
                    endMillis = program.endTimeMillis,
                    providerDays = channel.catchUpDays,
                    serverArchiveConfirmed = program.serverArchiveConfirmed,
                    nowMillis = nowMillis,
                )
            }
            .filter { CatchUpPolicy.durationMinutes(it.startTimeMillis, it.endTimeMillis) != null }
            .distinctBy { it.startTimeMillis }
            .sortedByDescending { it.startTimeMillis }
            .map { program ->
                val startToken = serverClock?.let { clock ->
                    CatchUpPolicy.serverStartToken(program.startTimeMillis, clock)
                }
                // When there is no clock, or serverStartToken returns null, the program keeps its
                // existing start token.
                if (startToken != null) program.copy(startToken = startToken) else program
            }

        // Real server listings always take priority over generated slots.
        if (fromServer.isNotEmpty()) return fromServer

        // Slots are generated only when the provider grants archive days and the server clock was
        // read, since the slots are built from that clock.
        if (channel.catchUpDays > 0 && serverClock != null) {
            val generated = CatchUpPolicy.hourlySlots(
                clock = serverClock,
                providerDays = channel.catchUpDays,
            )
            if (generated.isNotEmpty()) return generated
        }

        // The archive error is thrown only when neither the server nor generated slots produced
        // anything. An archive that is simply empty returns an empty list.
        archiveError?.let { throw it }

        return emptyList()
    }

    /**
     * Builds a catch-up stream URL for a channel program.
     */
    fun buildCatchUpUrl(
        source: PlaylistSource.XtreamCodes,
        channel: Channel,
        program: CatchUpProgram,
    ): String {
        // Rejects non-positive starts and empty or reversed ranges with IllegalArgumentException.
        // For example, start 1000 with end 1000 fails here.
        require(program.startTimeMillis > 0L && program.endTimeMillis > program.startTimeMillis)
        val streamId = channel.id.toIntOrNull()
            ?: throw IllegalArgumentException("Neispravan stream ID za arhivu.")
        val durationMinutes = CatchUpPolicy.durationMinutes(
            program.startTimeMillis,
            program.endTimeMillis,
        ) ?: throw IllegalArgumentException("Neispravno trajanje emisije.")
        // The program's start token is passed unchanged. Listings from loadCatchUpEpg may already
        // hold the server-formatted token set there.
        return xtreamHttpClient.buildCatchUpStreamUrl(
            config = source,
            streamId = streamId,
            durationMinutes = durationMinutes,
            startToken = program.startToken,
        )
    }

    /**
     * Builds a timeshift URL using a local wall-clock start time format.
     */
    fun buildCatchUpLocalTimeUrl(
        source: PlaylistSource.XtreamCodes,
        channel: Channel,
        program: CatchUpProgram,
    ): String {
        val streamId = channel.id.toIntOrNull()
            ?: throw IllegalArgumentException("Neispravan stream ID za arhivu.")
        // A null duration from CatchUpPolicy becomes IllegalArgumentException, so invalid ranges
        // stop here instead of producing a URL.
        val durationMinutes = CatchUpPolicy.durationMinutes(
            program.startTimeMillis,
            program.endTimeMillis,
        ) ?: throw IllegalArgumentException("Neispravno trajanje emisije.")
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state.
        // Locale.US keeps the digits ASCII whatever the device language is.
        val formatter = SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).apply {
            // The start is written as wall-clock time in the device's default zone, not the
            // server's. The URL therefore differs from buildCatchUpUrl whenever the two zones
            // differ.
            timeZone = TimeZone.getDefault()
        }
        return xtreamHttpClient.buildCatchUpStreamUrl(
            config = source,
            streamId = streamId,
            durationMinutes = durationMinutes,
            startToken = formatter.format(Date(program.startTimeMillis)),
        )
    }

    /**
     * Loads VOD categories from an Xtream playlist source.
     */
    suspend fun loadMovieCategories(source: PlaylistSource.XtreamCodes): List<ChannelCategory> =
        vodClient.getMovieCategories(source)

    /**
     * Loads VOD movies from an Xtream playlist source.
     */
    suspend fun loadMovies(
        source: PlaylistSource.XtreamCodes,
        categoryId: String? = null,
    ): List<Movie> = vodClient.getMovies(source, categoryId)

    /**
     * Loads detailed movie information.
     */
    suspend fun getMovieInfo(source: PlaylistSource.XtreamCodes, movieId: Int): Movie =
        vodClient.getMovieInfo(source, movieId)

    /**
     * Loads TV series categories from an Xtream playlist source.
     */
    suspend fun loadSeriesCategories(source: PlaylistSource.XtreamCodes): List<ChannelCategory> =
        seriesClient.getSeriesCategories(source)

    /**
     * Loads TV series from an Xtream playlist source.
     */
    suspend fun loadSeries(
        source: PlaylistSource.XtreamCodes,
        categoryId: String? = null,
    ): List<Series> = seriesClient.getSeries(source, categoryId)

    /**
     * Loads series information.
     */
    suspend fun loadSeriesInfo(source: PlaylistSource.XtreamCodes, seriesId: Int): SeriesInfo =
        seriesClient.getSeriesInfo(source, seriesId)

    /**
     * loadCategories also calls this for M3U sources. Listing categories therefore downloads and
     * parses the whole playlist again.
     */
    private suspend fun loadFromM3u(source: PlaylistSource.M3uUrl): List<Channel> =
        withContext(Dispatchers.IO) {
            parseM3u(sourceUrl = source.url, httpClient = httpClient)
        }
}
