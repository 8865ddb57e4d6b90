/*
 * Turns raw subtitle text into spoken dialogue only. It first unifies line endings and strips
 * HTML-like tags across the whole text, then cleans each line on its own. A line is dropped when
 * it is blank, carries any music symbol, holds only bracketed notes, or is a single parenthesized
 * sound label. Leading speaker names are also removed. The lines that remain are joined with
 * newlines, and the result is trimmed.
 */
package com.example.cyravio.data.subtitles

object SubtitleSpeechFilter {
    private val htmlTag = Regex("<[^>]+>")
    private val squareAnnotation = Regex("""\[[^\]\r\n]*]""")
    private val cornerAnnotation = Regex("""【[^】\r\n]*】""")
    /**
     * Anchored at line start with no ignore-case flag, so only uppercase names match, such as
     * "MARKO:" but not "marko:". The first character must be an uppercase letter or a digit,
     * followed by 1–23 more of these characters or of space, dot, underscore, apostrophe or
     * hyphen.
     */
    private val speakerLabel = Regex("""^(?:[A-ZČĆŽŠĐÀ-ÖØ-Þ0-9][A-ZČĆŽŠĐÀ-ÖØ-Þ0-9 ._'’\-]{1,23}):\s*""")
    private val musicSymbols = Regex("""[♪♫♬♩]+""")
    /**
     * Matches only a line that is a single parenthesized group of 1–60 characters with no nested
     * parentheses.
     */
    private val parenthesizedAnnotation =
        Regex("""^\(([^()]{1,60})\)$""")

    /**
     * Compared against the lowercased label, which must equal an entry or start with an entry
     * followed by a space.
     */
    private val annotationWords = setOf(
        "muzika", "glazba", "smeh", "smijeh", "smije se", "smeje se", "uzdah", "uzdiše",
        "uzdise", "plač", "plac", "jeca", "vrisak", "aplaus", "aplauz", "koraci", "toptanje",
        "toptanje kopita", "kucanje", "lupanje", "zvonjava", "telefon zvoni", "vrata se otvaraju",
        "vrata se zatvaraju", "šapat", "sapat", "viče", "vice", "galama", "grmljavina",
        "vetar", "vjetar", "kiša", "kisa", "music", "music playing", "laughs", "laughing",
        "laughter", "sighs", "sighing", "gasps", "gasping", "crying", "sobbing", "screams",
        "screaming", "applause", "footsteps", "hoofbeats", "knocking", "door opens",
        "door closes", "phone rings", "whispers", "shouting", "thunder", "wind", "rain",
    )

    fun clean(raw: String?): String {
        if (raw.isNullOrBlank()) return ""
        // Tags are removed before splitting, because the tag pattern's [^>] also matches newlines,
        // so a tag spanning lines is removed whole.
        return raw.replace("\r\n", "\n")
            .replace('\r', '\n')
            .replace(htmlTag, "")
            .lines()
            .mapNotNull(::cleanLine)
            .joinToString("\n")
            .trim()
    }

    private fun cleanLine(rawLine: String): String? {
        var line = rawLine.trim()
        if (line.isBlank()) return null
        // Sung lines are dropped whole, together with any words on them.
        if (line.any { it in "♪♫♬♩" }) return null

        // Notes are replaced with a space so neighbouring words don't merge, and the double spaces
        // this leaves are then collapsed.
        line = line.replace(squareAnnotation, " ")
            .replace(cornerAnnotation, " ")
            .replace(musicSymbols, " ")
            .replace(Regex("""\s{2,}"""), " ")
            .trim()

        if (line.isBlank()) return null

        // Example: "(Smeh...)" becomes "smeh" and is dropped. "(laughs nervously)" starts with
        // "laughs " and is dropped. "(Marko)" stays.
        parenthesizedAnnotation.matchEntire(line)
            ?.groupValues
            ?.getOrNull(1)
            ?.lowercase()
            ?.replace(Regex("""[.!…]+$"""), "")
            ?.trim()
            ?.let { label ->
                if (annotationWords.any { word -> label == word || label.startsWith("$word ") }) {
                    return null
                }
            }

        // Runs after the annotation checks, so a line holding only a label such as "ANA:" ends
        // blank and returns null.
        line = line.replace(speakerLabel, "").trim()
        return line.takeIf(String::isNotBlank)
    }
}
