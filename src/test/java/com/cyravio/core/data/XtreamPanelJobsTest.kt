/*
 * Exercises ChannelRepository against an XtreamPanelStub that is started before each test and
 * stopped after it. Each test calls one repository job (login, live, movie and series listings,
 * short EPG, catch-up, M3U) with the PlaylistSource.XtreamCodes built in start. It then checks the
 * parsed fields and, through fetch, that the URLs the repository built actually answer on the
 * stub. source is built from panel.url only after panel.start has run, so start must come before
 * any test body. Suspend calls are wrapped in runBlocking under Robolectric.
 */
package com.cyravio.core.data

import com.cyravio.core.data.remote.XtreamCodesException
import com.cyravio.core.data.repository.ChannelRepository
import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.stubs.XtreamPanelStub
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Each job of the data layer through ChannelRepository and the real clients, against the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
class XtreamPanelJobsTest {
    /**
     * JUnit builds a fresh instance for each test, so each test gets its own stub and repository
     * and no state carries between tests.
     */
    private val panel = XtreamPanelStub()
    private val repository = ChannelRepository()
    /**
     * Assigned in start; a test that read it before start ran would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var source: PlaylistSource.XtreamCodes

    @Before fun start() {
        panel.start()
        // A trailing slash as users type it must not break the URLs.
        source = PlaylistSource.XtreamCodes(panel.url + "/", XtreamPanelStub.USERNAME, XtreamPanelStub.PASSWORD)
    }

    @After fun stop() = panel.stop()

    /** GETs a URL the app would hand to the player or image loader; returns the status code and first bytes. */
    private fun fetch(url: String): Pair<Int, String> =
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { r ->
            r.code to (r.body?.bytes()?.take(4)?.toByteArray()?.let { String(it, Charsets.ISO_8859_1) } ?: "")
        }

    /**
     * Loads the whole channel list again on every call and takes the first entry with that id;
     * first throws NoSuchElementException if the id is absent, which fails the test.
     */
    private fun channel(id: String) = runBlocking { repository.loadChannels(source) }.first { it.id == id }

    /**
     * A correct login must give the stub's username, a limited account and an expiration date
     * shaped as two digits, two digits and four digits separated by dots.
     */
    @Test fun loginReadsAccountAndRejectsWrongPassword() = runBlocking {
        val account = repository.getXtreamAccountInfo(source)
        assertEquals("demo", account.username)
        assertFalse(account.isUnlimited)
        assertTrue(account.expirationDate!!.matches(Regex("""\d{2}\.\d{2}\.\d{4}""")))

        // runCatching turns the expected failure into a value so its type can be checked; if the
        // call succeeded, exceptionOrNull would be null and the is-check would fail.
        val error = runCatching { repository.getXtreamAccountInfo(source.copy(password = "pogresna")) }.exceptionOrNull()
        assertTrue(error is XtreamCodesException)
    }

    @Test fun liveCategoriesAndChannels() = runBlocking {
        // Comparing whole lists checks the order of the categories as well as their names.
        assertEquals(listOf("Informativni", "Sport", "Dokumentarni"), repository.loadCategories(source).map { it.name })
        val channels = repository.loadChannels(source)
        assertEquals(6, channels.size)
        val news = channels.first { it.id == "101" }
        assertEquals("1", news.categoryId)
        assertEquals(3, news.catchUpDays)
        assertEquals("vijesti24.rs", news.epgChannelId)
        // fetch reads the first four bytes as ISO-8859-1, so the stream URL must return a body
        // starting with RIFF, not just any 200 answer.
        assertEquals(200 to "RIFF", fetch(news.streamUrl))
        assertEquals(200, fetch(news.logoUrl!!).first)
        // tv_archive 0 means no archive whatever the duration says; a blank icon is no logo.
        assertEquals(0, channels.first { it.id == "103" }.catchUpDays)
        assertEquals(null, channels.first { it.id == "103" }.logoUrl)
    }

    @Test fun moviesAndMovieInfoWithTracks() = runBlocking {
        // Movie categories are compared by id; loadMovies then takes one of these ids, 10, as its
        // filter.
        assertEquals(listOf("10", "11"), repository.loadMovieCategories(source).map { it.id })
        val action = repository.loadMovies(source, "10")
        assertEquals(listOf(501, 502), action.map { it.id })
        // No container_extension in the list: the default extension keeps the URL playable.
        assertTrue(action[1].streamUrl.endsWith("/502.mp4"))
        assertEquals(200, fetch(action[1].streamUrl).first)

        // The fields below come from the separate per-movie info call, not from the list.
        val movie = repository.getMovieInfo(source, 501)
        assertEquals("Noćna potjera", movie.name)
        assertEquals(550501, movie.tmdbId)
        assertEquals("01:38:00", movie.duration)
        // Both image URLs must be rooted at panel.url without the trailing slash that source
        // carries, and the poster's query w=300&h=450 must stay intact.
        assertEquals("${panel.url}/images/movie501.png?w=300&h=450", movie.posterUrl)
        assertEquals("${panel.url}/images/movie501_bg.png", movie.backdropUrl)
        // Track lists keep the answer's order: audio sr then en, subtitles hr then en.
        assertEquals(listOf("sr", "en"), movie.audioTracks.map { it.language })
        assertEquals(listOf("hr", "en"), movie.subtitleTracks.map { it.language })
        // The subtitle URL has to be fetchable as well, not only the video.
        assertEquals(200, fetch(movie.subtitleTracks.first().url!!).first)
        assertEquals(200 to "RIFF", fetch(movie.streamUrl))
    }

    @Test fun seriesInfoWithSeasonsAndEpisodes() = runBlocking {
        // single throws unless category 20 holds exactly one series.
        assertEquals(2, repository.loadSeriesCategories(source).size)
        val series = repository.loadSeries(source, "20").single()
        assertEquals("${panel.url}/images/series701.png", series.posterUrl)

        // episodes is a map keyed by season number; getValue throws for a season without an entry,
        // so every listed season must have its episodes.
        val info = repository.loadSeriesInfo(source, series.id)
        assertEquals(770701, info.tmdbId)
        assertEquals(listOf(1, 2), info.seasons.map { it.seasonNumber })
        // Season 1 holds three episodes and season 2 holds two.
        assertEquals(listOf(3, 2), info.seasons.map { info.episodes.getValue(it.seasonNumber).size })
        val first = info.episodes.getValue(1).first()
        // Pairing id and title checks both in one assertion: 7011 with Dolazak.
        assertEquals(7011 to "Dolazak", first.id to first.title)
        assertEquals(listOf("sr"), first.subtitleTracks.map { it.language })
        assertEquals(200 to "RIFF", fetch(first.streamUrl))
        // A series without a seasons list gets its seasons from the episode keys.
        assertEquals(listOf(1), repository.loadSeriesInfo(source, 801).seasons.map { it.seasonNumber })
    }

    @Test fun shortEpgIsDecodedAndCurrent() = runBlocking {
        val now = System.currentTimeMillis()
        // Depends on the wall clock: limit = 3 must return exactly three programmes, and the first
        // must be the one airing now (start <= now < end).
        val programs = repository.loadShortEpg(source, channel("101"), limit = 3)
        assertEquals(3, programs.size)
        assertTrue(programs.first().startTimeMillis <= now && now < programs.first().endTimeMillis)
        // Titles arrive Base64-encoded.
        assertTrue(programs.all { it.title in setOf("Jutarnji dnevnik", "Vijesti u podne", "Svijet danas", "Ekonomija", "Vremenska prognoza", "Večernji dnevnik") })
    }

    @Test fun catchUpServerListingPlaysThroughTimeshift() = runBlocking {
        val news = channel("101")
        val programs = repository.loadCatchUpEpg(source, news)
        val now = System.currentTimeMillis()
        // Only finished programmes inside the three-day archive, newest first, with the server-time token.
        assertTrue(programs.size in 70..72)
        assertTrue(programs.all { it.endTimeMillis <= now && it.serverArchiveConfirmed && !it.isTimeSlot })
        // Comparing the list with its own descending sort checks newest-first order without fixing
        // any times.
        assertEquals(programs.sortedByDescending { it.startTimeMillis }, programs)
        // The path carries the username and password demo/demo, then 60, then a dddd-dd-dd:dd-dd
        // token, then the stream id 101.
        val url = repository.buildCatchUpUrl(source, news, programs.first())
        assertTrue(url.matches(Regex(""".*/timeshift/demo/demo/60/\d{4}-\d{2}-\d{2}:\d{2}-\d{2}/101""")))
        assertEquals(200 to "RIFF", fetch(url))
        // The fallback token is the device's wall clock (whatever zone the machine runs in).
        assertTrue(repository.buildCatchUpLocalTimeUrl(source, news, programs.first()).matches(Regex(""".*/timeshift/demo/demo/60/[0-9:-]{16}/101""")))
    }

    @Test fun catchUpFallsBackToHourlySlotsWithoutServerListing() = runBlocking {
        val regional = channel("102")
        val slots = repository.loadCatchUpEpg(source, regional)
        // Also a range, since the number of whole slots depends on when the test runs.
        assertTrue(slots.size in 47..48)
        // Every slot spans exactly one hour, 3_600_000 ms.
        assertTrue(slots.all { it.isTimeSlot && it.endTimeMillis - it.startTimeMillis == 3_600_000L })
        // Only the status is checked for slot playback, not the RIFF bytes.
        assertEquals(200, fetch(repository.buildCatchUpUrl(source, regional, slots.first())).first)
        // A channel without archive gets nothing.
        assertTrue(repository.loadCatchUpEpg(source, channel("103")).isEmpty())
    }

    @Test fun m3uPlaylistGivesChannelsAndGroupCategories() = runBlocking {
        // The same stub serves an M3U playlist from get.php, with the demo credentials in the
        // query; it gives the same six channels.
        val m3u = PlaylistSource.M3uUrl("${panel.url}/get.php?username=demo&password=demo&type=m3u_plus&output=ts")
        val channels = repository.loadChannels(m3u)
        assertEquals(6, channels.size)
        val first = channels.first()
        // For M3U the categoryId is the group name itself, not a numeric id as with Xtream, where
        // channel 101 has category 1.
        assertEquals("Vijesti 24" to "Informativni", first.name to first.categoryId)
        assertEquals("${panel.url}/images/vijesti24.png", first.logoUrl)
        assertEquals(200 to "RIFF", fetch(first.streamUrl))
        // Category ids from M3U equal the group names, in the same order as the Xtream category
        // names.
        assertEquals(listOf("Informativni", "Sport", "Dokumentarni"), repository.loadCategories(m3u).map { it.id })
        // The repository derives ids for M3U entries; the first two must differ.
        assertNotEquals(channels[0].id, channels[1].id)
    }
}
