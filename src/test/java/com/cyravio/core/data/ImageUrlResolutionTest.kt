/*
 * Feeds one list of icon strings to a stub panel as both movie stream_icon and series cover. It
 * checks that loadMovies and loadSeries turn them into the same expected poster URLs, in order.
 */
package com.cyravio.core.data

import com.cyravio.core.data.repository.ChannelRepository
import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.stubs.XtreamPanelStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** Poster URLs as panels send them, resolved by the VOD and series clients alike. */
class ImageUrlResolutionTest {
    /**
     * Entries pair by index with the expected URLs. Here &amp; becomes &, scheme-less hosts get
     * http, paths resolve against the panel with the space encoded, escaped slashes are restored,
     * and the literal "null" gives no poster.
     */
    private val icons = listOf(
        "https://cdn.example/a.jpg?x=1&amp;y=2",
        "//cdn.example/b.jpg",
        "www.cdn.example/c.jpg",
        "/img/d e.jpg",
        "img/e.jpg",
        "http:\\/\\/cdn.example\\/f.jpg",
        "null",
    )

    @Test fun relativeEscapedAndSchemeLessUrlsResolveAgainstThePanel() = runBlocking {
        val movies = icons.mapIndexed { i, icon -> """{"stream_id":${i + 1},"name":"M$i","stream_icon":${quote(icon)},"category_id":"1"}""" }
        val series = icons.mapIndexed { i, icon -> """{"series_id":${i + 1},"name":"S$i","cover":${quote(icon)},"category_id":"1"}""" }
        val panel = XtreamPanelStub("""{"user":{},"vod_streams":[${movies.joinToString()}],"series":[${series.joinToString()}]}""")
        panel.start()
        try {
            val source = PlaylistSource.XtreamCodes(panel.url, XtreamPanelStub.USERNAME, XtreamPanelStub.PASSWORD)
            val expected = listOf(
                "https://cdn.example/a.jpg?x=1&y=2",
                "http://cdn.example/b.jpg",
                "http://www.cdn.example/c.jpg",
                "${panel.url}/img/d%20e.jpg",
                "${panel.url}/img/e.jpg",
                "http://cdn.example/f.jpg",
                null,
            )
            val repository = ChannelRepository()
            assertEquals(expected, repository.loadMovies(source).map { it.posterUrl })
            assertEquals(expected, repository.loadSeries(source).map { it.posterUrl })
        } finally {
            // The stub stops even when an assertion fails.
            panel.stop()
        }
    }

    /**
     * Backslashes are doubled so the JSON keeps the escaped slashes of the sixth icon.
     */
    private fun quote(value: String) = "\"" + value.replace("\\", "\\\\") + "\""
}
