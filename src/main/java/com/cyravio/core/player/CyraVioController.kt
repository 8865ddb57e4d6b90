/*
 * Wraps one ExoPlayer and publishes its status as a PlaybackState flow, plus a list of text lines
 * that trace archive (timeshift) attempts. play and prepare trim the URL, build the ordered
 * candidate list through CatchUpPlaybackFallback, store the URL, subtitles and autoplay mode, then
 * call startPlayback, which rebuilds the media item and prepares the player. The listener maps
 * player states onto PlaybackState and sends errors to handlePlaybackException. That method either
 * moves to the next catch-up candidate or schedules a delayed retry on a main-thread coroutine.
 * Once release has run, each public method returns at once, and getVolume returns 0.
 */
package com.cyravio.core.player

import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import java.util.Locale
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Retry delays double from initialRetryDelayMillis and are capped at maxRetryDelayMillis. With the
 * defaults, attempts wait 1000, 2000, 4000, 8000 and then 15000 ms, because 16000 is capped.
 */
class CyraVioController(
    context: Context,
    private val maxRetries: Int = 5,
    private val initialRetryDelayMillis: Long = 1_000L,
    private val maxRetryDelayMillis: Long = 15_000L,
) {

    /**
     * Built in init with playWhenReady off, so nothing plays until startPlayback decides.
     */
    val exoPlayer: ExoPlayer

    private val _state = MutableStateFlow<PlaybackState>(PlaybackState.Idle)
    val state: StateFlow<PlaybackState> = _state.asStateFlow()
    private val _catchUpDebug = MutableStateFlow<List<String>>(emptyList())
    val catchUpDebug: StateFlow<List<String>> = _catchUpDebug.asStateFlow()

    /**
     * Ordered URLs to try for one play or prepare call; catchUpCandidateIndex points at the one
     * currently loading.
     */
    private var catchUpCandidates: List<String> = emptyList()
    private var catchUpCandidateIndex: Int = 0

    /**
     * Reset by play, prepare, stop and every READY callback, so each success restores the full
     * retry budget.
     */
    private var retryCount = 0
    private var currentUrl: String? = null
    private var currentSubtitles: List<PlayerSubtitle> = emptyList()
    private var retryJob: Job? = null
    /**
     * Set only by release; callbacks and the delayed retry check it so nothing touches the player
     * after release.
     */
    private var released = false
    /**
     * Main.immediate keeps retry callbacks on the main thread, where the player listener and
     * public methods run.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + Job())

    init {
        exoPlayer = ExoPlayer.Builder(context).build().apply {
            playWhenReady = false
            addListener(
                object : Player.Listener {
                    override fun onPlaybackStateChanged(playbackState: Int) {
                        if (released) return
                        when (playbackState) {
                            // A failed load reports IDLE after onPlayerError: the Reconnecting or
                            // Error state set there stays.
                            Player.STATE_IDLE -> if (_state.value !is PlaybackState.Reconnecting &&
                                _state.value !is PlaybackState.Error
                            ) _state.value = PlaybackState.Idle

                            Player.STATE_BUFFERING -> _state.value = PlaybackState.Buffering
                            Player.STATE_READY -> {
                                // Only the first candidate is checked, so the line is logged for
                                // any candidate once the list starts with a timeshift URL.
                                val c = catchUpCandidates.firstOrNull()
                                if (c != null && c.contains("/timeshift/", ignoreCase = true)) {
                                    _catchUpDebug.value = _catchUpDebug.value + "Odgovor: snimak spreman"
                                }
                                retryCount = 0
                                // READY alone does not mean playing: prepare leaves playWhenReady
                                // off, which yields Prepared.
                                if (exoPlayer.playWhenReady) {
                                    _state.value = PlaybackState.Playing
                                } else {
                                    _state.value = PlaybackState.Prepared
                                }
                            }

                            Player.STATE_ENDED -> _state.value = PlaybackState.Ended
                        }
                    }

                    override fun onPlayerError(error: PlaybackException) {
                        if (released) return
                        handlePlaybackError(error)
                    }
                },
            )
        }
    }

    fun play(
        streamUrl: String,
        subtitles: List<PlayerSubtitle> = emptyList(),
        alternativeStreamUrls: List<String> = emptyList(),
    ) {
        if (released) return
        val trimmedUrl = streamUrl.trim()
        if (trimmedUrl.isBlank()) {
            _state.value = PlaybackState.Error("Stream URL je prazan.", true)
            return
        }
        cancelPendingRetry()
        retryCount = 0
        // play forwards the caller's alternative URLs; prepare below passes none.
        catchUpCandidates = CatchUpPlaybackFallback.candidates(trimmedUrl, alternativeStreamUrls)
        catchUpCandidateIndex = 0
        // For non-archive URLs the debug list is cleared, so stale lines from an earlier stream
        // disappear.
        _catchUpDebug.value = if (trimmedUrl.contains("/timeshift/", ignoreCase = true)) {
            listOf("Arhiva: ${catchUpCandidates.size} pokušaja")
        } else {
            emptyList()
        }
        currentUrl = trimmedUrl
        currentSubtitles = subtitles.filter { it.url.trim().isNotEmpty() }
        // Remembered so candidate switches and retries reuse the same play-or-prepare mode.
        currentAutoPlay = true
        startPlayback(trimmedUrl, currentSubtitles, autoPlay = true)
    }

    fun prepare(streamUrl: String, subtitles: List<PlayerSubtitle> = emptyList()) {
        if (released) return
        val trimmedUrl = streamUrl.trim()
        if (trimmedUrl.isBlank()) {
            _state.value = PlaybackState.Error("Stream URL je prazan.", true)
            return
        }
        cancelPendingRetry()
        retryCount = 0
        catchUpCandidates = CatchUpPlaybackFallback.candidates(trimmedUrl, emptyList())
        catchUpCandidateIndex = 0
        _catchUpDebug.value = emptyList()
        currentUrl = trimmedUrl
        currentSubtitles = subtitles.filter { it.url.trim().isNotEmpty() }
        currentAutoPlay = false
        startPlayback(trimmedUrl, currentSubtitles, autoPlay = false)
    }

    /**
     * Declared after the methods that assign it; it is only read in startPlayback calls from
     * handlePlaybackException.
     */
    private var currentAutoPlay = true

    private fun startPlayback(streamUrl: String, subtitles: List<PlayerSubtitle>, autoPlay: Boolean) {
        if (released) return

        // Buffering is published before the player reports anything, so the UI leaves Idle or
        // Error at once.
        _state.value = PlaybackState.Buffering
        if (catchUpCandidates.isNotEmpty() && streamUrl.contains("/timeshift/", ignoreCase = true)) {
            // For example "2/3: start S · 60 min · ts → učitavanje" on the second of three
            // candidates.
            _catchUpDebug.value = _catchUpDebug.value +
                "${catchUpCandidateIndex + 1}/${catchUpCandidates.size}: ${archiveAttempt(streamUrl)} → učitavanje"
        }

        try {
            // Stops the previous item before it is replaced, so a retry starts from a fresh load.
            exoPlayer.stop()

            val subtitleConfigs = subtitles.mapNotNull { subtitle -> subtitle.toMediaItemSubtitle() }
            val mediaItemBuilder = MediaItem.Builder().setUri(Uri.parse(streamUrl))
            if (subtitleConfigs.isNotEmpty()) {
                mediaItemBuilder.setSubtitleConfigurations(subtitleConfigs)
            }

            exoPlayer.setMediaItem(mediaItemBuilder.build())
            exoPlayer.playWhenReady = autoPlay
            exoPlayer.prepare()
            if (autoPlay) exoPlayer.play()
        } catch (error: Exception) {
            handlePlaybackException(error)
        }
    }

    private fun PlayerSubtitle.toMediaItemSubtitle(): MediaItem.SubtitleConfiguration? {
        val trimmedUrl = url.trim()
        if (trimmedUrl.isBlank()) return null

        val subtitleUri = try {
            Uri.parse(trimmedUrl)
        } catch (_: Exception) {
            return null
        }

        val mimeType = resolveSubtitleMimeType("$trimmedUrl ${name.orEmpty()}")

        // The id comes from the URL hash, so the same URL always gets the same id.
        val builder = MediaItem.SubtitleConfiguration.Builder(subtitleUri)
            .setId("server-subtitle:${trimmedUrl.hashCode()}")
            .setMimeType(mimeType)
        language?.trim()?.takeIf { it.isNotEmpty() }?.let { builder.setLanguage(it) }
        name?.trim()?.takeIf { it.isNotEmpty() }?.let { builder.setLabel(it) }

        return try {
            builder.build()
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Checks run in order and match anywhere in the text; anything unmatched is treated as WebVTT.
     */
    private fun resolveSubtitleMimeType(value: String): String {
        val normalized = value.substringBefore('?').lowercase(Locale.ROOT)
        return when {
            normalized.contains(".srt") -> MimeTypes.APPLICATION_SUBRIP
            normalized.contains(".vtt") -> MimeTypes.TEXT_VTT
            normalized.contains(".ass") || normalized.contains(".ssa") -> MimeTypes.TEXT_SSA
            normalized.contains(".ttml") || normalized.contains(".xml") -> MimeTypes.APPLICATION_TTML
            else -> MimeTypes.TEXT_VTT
        }
    }

    fun startPrepared() {
        if (released) return
        // A prepared item is already READY, so starting it only needs play and a manual state
        // update.
        if (exoPlayer.playbackState == Player.STATE_READY) {
            exoPlayer.playWhenReady = true
            exoPlayer.play()
            // The player stays READY, so no state callback reports the start.
            _state.value = PlaybackState.Playing
        } else {
            // Otherwise it reloads from the stored URL through play, without the earlier
            // alternative URLs.
            currentUrl?.takeIf { it.isNotBlank() }?.let { url ->
                play(url, currentSubtitles)
            }
        }
    }

    fun pause() {
        if (released) return
        exoPlayer.pause()
    }

    fun resume() {
        if (released) return
        exoPlayer.play()
    }

    fun stop() {
        if (released) return
        cancelPendingRetry()
        // With currentUrl cleared, a later startPrepared does nothing.
        currentUrl = null
        currentSubtitles = emptyList()
        retryCount = 0
        exoPlayer.stop()
        _state.value = PlaybackState.Idle
    }

    fun setVolume(volume: Float) {
        if (released) return
        // Out-of-range input is clamped, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
        exoPlayer.volume = volume.coerceIn(0f, 1f)
    }

    fun getVolume(): Float {
        if (released) return 0f
        return exoPlayer.volume
    }

    private fun handlePlaybackError(error: PlaybackException) {
        // The original error is kept as the cause so archiveError can find the HTTP response code
        // in the chain.
        handlePlaybackException(Exception(error.message ?: "Greška pri reprodukciji.", error))
    }

    private fun handlePlaybackException(error: Exception) {
        if (released) return
        val url = currentUrl
        if (url != null && url.contains("/timeshift/", ignoreCase = true)) {
            _catchUpDebug.value = _catchUpDebug.value + "Odgovor: ${archiveError(error)}"
        }
        // With no URL to reload, the error is final and no retry is scheduled.
        if (url.isNullOrBlank()) {
            _state.value = PlaybackState.Error(error.message ?: "Greška pri reprodukciji.", true)
            return
        }
        // Catch-up mode applies when the fallback offers an alternative for the first candidate.
        // Each failure then moves to the next candidate instead of retrying. With three
        // candidates, failures at index 0 and 1 advance, and a failure at index 2 ends in Error.
        if (CatchUpPlaybackFallback.alternative(catchUpCandidates.firstOrNull().orEmpty()) != null) {
            if (catchUpCandidateIndex + 1 < catchUpCandidates.size) {
                catchUpCandidateIndex += 1
                val next = catchUpCandidates[catchUpCandidateIndex]
                currentUrl = next
                startPlayback(next, currentSubtitles, currentAutoPlay)
            } else {
                _state.value = PlaybackState.Error(
                    "Server ne nalazi arhivski snimak ni za jedno ponuđeno vreme (HTTP 404 ili greška streama).",
                    true,
                )
            }
            return
        }
        // Once maxRetries retries have failed, the next error is final.
        if (retryCount >= maxRetries) {
            _state.value = PlaybackState.Error(error.message ?: "Stream nije moguće pokrenuti.", true)
            return
        }
        // The shift is limited to 30 so 1L shl n cannot overflow, and the cap then bounds the
        // delay. Retry 5 gives 16000, which becomes 15000.
        retryCount++
        val delayMs = (initialRetryDelayMillis * (1L shl min(retryCount - 1, 30)))
            .coerceAtMost(maxRetryDelayMillis)
        _state.value = PlaybackState.Reconnecting(retryCount, maxRetries)
        // Only one delayed retry may be pending; a new error replaces the old one.
        cancelPendingRetry()
        retryJob = scope.launch {
            delay(delayMs)
            // The retry reloads the URL captured before the delay, even if the controller stopped
            // meanwhile; only release prevents it.
            if (!released) {
                startPlayback(url, currentSubtitles, currentAutoPlay)
            }
        }
    }

    /**
     * Reads the duration and start from the third and fourth path segments after "timeshift".
     * "/timeshift/x/y/60/S/file.ts" gives "start S · 60 min · ts"; shorter paths give "nepoznat
     * format".
     */
    private fun archiveAttempt(streamUrl: String): String {
        val segments = Uri.parse(streamUrl).pathSegments
        val timeshiftIndex = segments.indexOfFirst { it.equals("timeshift", ignoreCase = true) }
        return if (timeshiftIndex >= 0 && timeshiftIndex + 4 < segments.size) {
            val start = segments[timeshiftIndex + 4]
            val duration = segments[timeshiftIndex + 3]
            val extension = segments.last().substringAfterLast('.', "?")
            "start $start · $duration min · $extension"
        } else {
            "nepoznat format"
        }
    }

    /**
     * Walks the cause chain for an HTTP status, such as "HTTP 404". Otherwise it returns the outer
     * class name, which is "Exception" for errors wrapped by handlePlaybackError.
     */
    private fun archiveError(error: Throwable): String {
        var current: Throwable? = error
        while (current != null) {
            if (current is HttpDataSource.InvalidResponseCodeException) return "HTTP ${current.responseCode}"
            current = current.cause
        }
        return error.javaClass.simpleName
    }

    private fun cancelPendingRetry() {
        retryJob?.cancel()
        retryJob = null
    }

    /**
     * Safe to call more than once; only the first call releases the player and cancels the scope.
     */
    fun release() {
        if (released) return
        released = true
        cancelPendingRetry()
        currentUrl = null
        currentSubtitles = emptyList()
        try {
            exoPlayer.release()
        } catch (_: Exception) {
            // Ignoriši greške pri oslobađanju.
        }
        // Cancels the scope's parent job, so no retry coroutine can start after release.
        scope.coroutineContext[Job]?.cancel()
    }
}
