/*
 * Tests the external subtitle flow. ExternalSubtitleClient searches a LocalServer that answers by
 * request path, and SubtitleCandidateRanker filters and orders the candidates. The chosen file is
 * downloaded into the cache directory, and SrtSubtitleEngine parses and loads it. The shared srt
 * text mixes CRLF and LF line ends, a dot and a one-digit fraction in a timestamp, italic tags,
 * bracketed and parenthesised lines, a name-colon prefix and a line framed by music notes. This
 * exercises the parser's cleaning rules in one sample.
 */
package com.example.cyravio.data.subtitles

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.cyravio.data.LocalServer
import java.io.File
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubtitlesTest {
    private val srt = "1\r\n00:00:01,000 --> 00:00:02,500\r\n<i>Dobro veče.</i>\r\n\r\n" +
        "2\n00:00:03.5 --> 00:00:04,000\n[MUZIKA]\n(Smeh...)\n\n" +
        "3\n00:00:05,000 --> 00:00:06,000\nMARKO: Idemo!\n♪ la la ♪\n"

    /**
     * The id doubles as the label and as the file name in the URL; the seventh constructor
     * argument is always false here.
     */
    private fun candidate(id: String, language: String, trusted: Boolean = false, machine: Boolean = false, rating: Double = 0.0, downloads: Int = 0) =
        ExternalSubtitleCandidate(id, language, id, "https://s/$id.srt", trusted, machine, false, rating, downloads)

    @Test
    fun externalSubtitleIsFoundDownloadedAndLoaded() = LocalServer { call ->
        if (call.path == "/api/subtitles") {
            200 to """{"tracks":[{"id":"a1","language":"eng","label":"English","url":"https://files.example/a1.srt","rating":7.5},
                                 {"id":"b2","language":"hrv","label":"Hrvatski","url":"https://files.example/b2.srt","trusted":true}]}"""
        } else {
            200 to srt
        }
    }.use { server ->
        val client = ExternalSubtitleClient(server.client)
        val candidates = runBlocking { client.search(tmdbId = 1399, seasonNumber = 1, episodeNumber = 2) }
        // Exactly one request was made for the search, and its query carries the TMDB id, season
        // and episode given to search.
        assertEquals("tmdb_id=1399&season=1&episode=2", server.calls.single().query)

        val best = SubtitleCandidateRanker.bestPerLanguage(candidates)
        // Three-letter codes come back as two-letter ones. The trusted "hrv" track ranks ahead of
        // "eng" even though only "eng" has a rating.
        assertEquals(listOf("hr", "en"), best.map { it.language })
        val dir = ApplicationProvider.getApplicationContext<Context>().cacheDir
        val uri = runBlocking { client.download(best.first().url, dir) }
        assertTrue(uri, uri.startsWith("file://"))
        // The download request reaches the local server with the file URL's path.
        assertEquals("/b2.srt", server.calls.last().path)
        // The second cue is dropped entirely. The other two lose their italic tags, the name
        // prefix and the music-note line.
        assertEquals(listOf("Dobro veče.", "Idemo!"), SrtSubtitleEngine.load(uri).map { it.text })
    }

    @Test
    fun subtitleServiceErrorsThrow() = LocalServer { 404 to "" }.use { server ->
        try {
            runBlocking { ExternalSubtitleClient(server.client).search(603) }
            fail("expected IOException")
        } catch (e: IOException) {
            // A non-success status becomes an IOException whose message ends with the status code.
            assertEquals("Server titlova HTTP 404", e.message)
        }
        // Without season or episode, only tmdb_id is sent.
        assertEquals("tmdb_id=603", server.calls.single().query)
    }

    @Test
    fun srtParsing() {
        val cues = SrtSubtitleEngine.parse(srt)
        assertEquals(listOf(SrtCue(1_000, 2_500, "Dobro veče."), SrtCue(5_000, 6_000, "Idemo!")), cues)
        assertEquals("Dobro veče.", SrtSubtitleEngine.cueAt(cues, 2_499))
        // A cue's end is exclusive: at 2 499 ms the first cue shows, and at exactly 2 500 ms
        // nothing does.
        assertEquals("", SrtSubtitleEngine.cueAt(cues, 2_500))
        // 1 h + 2 min + 3 s = 3 600 000 + 120 000 + 3 000 ms. The one-digit fraction ",5" adds 500
        // ms, giving 3 723 500.
        assertEquals(3_723_500L, SrtSubtitleEngine.parse("01:02:03,5 --> 01:02:04,000\nx").single().startMs)
        // Only local files are read.
        val file = File.createTempFile("sub", ".srt").apply { writeText(srt) }
        assertEquals(2, SrtSubtitleEngine.load("file://${file.path}").size)
        assertTrue(SrtSubtitleEngine.load("https://files.example/a.srt").isEmpty())
    }

    @Test
    fun rankingRules() {
        val ranked = SubtitleCandidateRanker.rank(
            listOf(
                candidate("popular", "srp", rating = 9.0, downloads = 900),
                candidate("machine", "sr", trusted = true, machine = true),
                candidate("trusted", "sr", trusted = true),
                candidate("rated", "sr", rating = 9.0, downloads = 10),
                candidate("klingon", "tlh", trusted = true),
                ExternalSubtitleCandidate("", "sr", "bez id", "https://s/x.srt")
            )
        )
        // Only "sr" candidates remain, because "srp" is folded into "sr", while "tlh" and the
        // entry with a blank id are dropped. Trusted non-machine comes first, then trusted
        // machine. Then, at equal rating, 900 downloads rank ahead of 10.
        assertEquals(listOf("trusted", "machine", "popular", "rated"), ranked.map { it.id })
        assertTrue(ranked.all { it.language == "sr" })

        val many = (1..5).map { candidate("en$it", "en", downloads = it) } + candidate("de1", "ger") + candidate("bs1", "bos")
        assertEquals(listOf("bs", "en", "de"), SubtitleCandidateRanker.bestPerLanguage(many).map { it.language })
        // forDisplay keeps at most three per language, highest downloads first: en5, en4, en3 out
        // of five.
        assertEquals(listOf("bs1", "en5", "en4", "en3", "de1"), SubtitleCandidateRanker.forDisplay(many).map { it.id })
        // A compound, upper-case code still resolves to its display name.
        assertEquals("Hrvatski", SubtitleCandidateRanker.displayName("HBS_HRV"))
    }
}
