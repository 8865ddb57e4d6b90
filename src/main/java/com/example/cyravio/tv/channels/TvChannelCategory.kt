package com.example.cyravio.tv.channels

/**
 * A row of the category column; a null id stands for all categories.
 */
data class TvChannelCategory(
    val id: String?,
    val name: String
)
