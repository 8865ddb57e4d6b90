/*
 * Loads subtitle cues from a URL by delegating to SrtSubtitleEngine.load.
 */
package com.example.cyravio.tv.vod

import com.example.cyravio.data.subtitles.SrtCue
import com.example.cyravio.data.subtitles.SrtSubtitleEngine

suspend fun loadSubtitleCues(url: String): List<SrtCue> {
    return SrtSubtitleEngine.load(url)
}
