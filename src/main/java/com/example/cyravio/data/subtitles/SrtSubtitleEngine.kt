/*
 * Turns SRT subtitle text into cues sorted by start time and finds the cue showing at a playback
 * position. load reads only file-scheme URIs and hands the text to parse. parse splits blocks on
 * blank lines, reads each block's first timing line and cleans the text with SubtitleSpeechFilter.
 * cueAt then searches the sorted list.
 */
package com.example.cyravio.data.subtitles

import android.net.Uri
import java.io.File

object SrtSubtitleEngine {
    private val timePattern = Regex(
        """(\d{1,2}):(\d{2}):(\d{2})[,.](\d{1,3})\s*-->\s*(\d{1,2}):(\d{2}):(\d{2})[,.](\d{1,3})"""
    )

    fun load(localUrl: String): List<SrtCue> {
        val uri = Uri.parse(localUrl)
        // Non-file URIs, missing paths and read or parse failures all yield an empty list instead
        // of throwing.
        if (uri.scheme != "file") return emptyList()
        val path = uri.path ?: return emptyList()
        return runCatching { parse(File(path).readText(Charsets.UTF_8)) }.getOrDefault(emptyList())
    }

    fun parse(content: String): List<SrtCue> {
        return content
            .replace("\r\n", "\n")
            .replace('\r', '\n')
            .split(Regex("\\n\\s*\\n"))
            .mapNotNull { block ->
                val lines = block.lines().map { it.trimEnd() }
                // Index lines before the timing line are ignored; every line after it becomes cue
                // text.
                val timeLine = lines.indexOfFirst { timePattern.containsMatchIn(it) }
                if (timeLine < 0) return@mapNotNull null
                val match = timePattern.find(lines[timeLine]) ?: return@mapNotNull null
                val values = match.groupValues.drop(1)
                val text = lines.drop(timeLine + 1).joinToString("\n")
                val cleaned = SubtitleSpeechFilter.clean(text)
                // Blocks whose text is blank after cleaning are dropped.
                if (cleaned.isBlank()) null else SrtCue(values.toMillis(0), values.toMillis(4), cleaned)
            }
            .sortedBy { it.startMs }
    }

    /**
     * The end time is exclusive. When cues overlap, the last match, which has the latest start,
     * wins. No match gives "".
     */
    fun cueAt(cues: List<SrtCue>, positionMs: Long): String = cues
        .lastOrNull { positionMs >= it.startMs && positionMs < it.endMs }
        ?.text
        .orEmpty()

    /**
     * The fraction is right-padded to milliseconds, so "5" is 500 and "05" is 50. For example,
     * 01:02:03,5 gives 3,723,500.
     */
    private fun List<String>.toMillis(offset: Int): Long =
        this[offset].toLong() * 3_600_000L +
            this[offset + 1].toLong() * 60_000L +
            this[offset + 2].toLong() * 1_000L +
            this[offset + 3].padEnd(3, '0').take(3).toLong()
}
