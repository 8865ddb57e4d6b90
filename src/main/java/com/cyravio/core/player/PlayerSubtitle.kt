package com.cyravio.core.player

/**
 * A side-loaded subtitle for CyraVioController.play; the type is taken from the URL or the name.
 */
data class PlayerSubtitle(
    val url: String,
    val name: String? = null,
    val language: String? = null,
)
