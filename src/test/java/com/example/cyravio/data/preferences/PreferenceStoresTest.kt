/*
 * Exercises the small preference stores through the application Context. PlaybackHistoryStore
 * keeps resume positions and continue-watching entries per source, FavoriteContentStore keeps
 * movie and series ids, and LiveHistoryStore keeps recently watched live channels per source. Most
 * checks write through one instance and read through a new one, so what they assert is the
 * persisted state, not an in-memory copy.
 */
package com.example.cyravio.data.preferences

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.cyravio.data.preferences.PlaybackHistoryStore.ContentRef
import com.example.cyravio.data.preferences.PlaybackHistoryStore.Kind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferenceStoresTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun playbackHistoryRemembersPositionsForContinueWatching() {
        val movie = ContentRef("src", Kind.MOVIE, 7)
        val episode = ContentRef("src", Kind.SERIES, 3, season = 1, episode = 2)
        PlaybackHistoryStore(context).apply {
            save("http://h/movie/7.mp4", "Film", 120_000L, 6_000_000L, movie)
            save("http://h/series/31.mp4", "Serija - E2", 30_000L, 2_400_000L, episode)
        }

        val store = PlaybackHistoryStore(context)
        assertEquals(120_000L, store.position("http://h/movie/7.mp4"))
        // Entries are filtered by the source id inside each ContentRef, so "src" lists both saved
        // items and "other" lists none.
        assertEquals(setOf(movie, episode), store.entries("src").map { it.ref }.toSet())
        assertTrue(store.entries("other").isEmpty())
        store.clearAll()
        assertTrue(store.entries("src").isEmpty())
    }

    @Test
    fun playbackHistoryRules() {
        val store = PlaybackHistoryStore(context)
        val ref = ContentRef("src", Kind.MOVIE, 1)
        store.save("u", "Film", 14_999L, 100_000L, ref) // under 15 s: not stored
        // 14 999 ms is one below the 15 s floor, so no position is kept and the lookup yields 0.
        assertEquals(0L, store.position("u"))
        store.save("u", "Film", 30_000L, 100_000L, ref)
        store.save("u", "Film", 40_000L, 100_000L, ref) // the last 60 s: finished, entry cleared
        // With a 100 000 ms duration the last 60 s start at 100 000 − 60 000 = 40 000. A position
        // of 40 000 therefore counts as finished and also removes the 30 000 entry saved just
        // before.
        assertEquals(0L, store.position("u"))
        assertTrue(store.entries("src").isEmpty())
        store.save("v", "Bez reference", 30_000L, 0L) // kept for resuming, not listed
        assertEquals(30_000L, store.position("v"))
        assertTrue(store.entries("src").isEmpty())
    }

    @Test
    fun favouritesPersist() {
        val content = FavoriteContentStore(context)
        assertTrue(content.toggleMovie(10))
        assertTrue(content.toggleSeries(10))
        // Each toggle returns the new state: true when the id is added, false when it is removed.
        // Movie and series ids are kept apart, so id 10 stays a series favourite.
        assertFalse(content.toggleMovie(10))
        assertEquals(emptySet<Int>(), FavoriteContentStore(context).movieIds())
        assertEquals(setOf(10), FavoriteContentStore(context).seriesIds())
    }

    @Test
    fun liveHistoryKeepsTheLatestThirtyWithoutDuplicates() {
        val store = LiveHistoryStore(context)
        (1..35).forEach { store.record("src", it.toString()) }
        // Recording 1 to 35 keeps the newest 30. Recording "33" again moves it to the front
        // without a second copy, so the order starts 33, 35, 34, 32 and the size stays 30.
        store.record("src", "33")
        val entries = LiveHistoryStore(context).entries("src")
        assertEquals(30, entries.size)
        assertEquals(listOf("33", "35", "34", "32"), entries.take(4))
    }
}
