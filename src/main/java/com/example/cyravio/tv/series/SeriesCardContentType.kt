package com.example.cyravio.tv.series

import com.cyravio.core.domain.model.Series

internal class SeriesCardContentType(
    private val items: List<Series>,
) : (Int) -> Any? {
    // Series cards share no content type.
    override fun invoke(index: Int): Any? {
        // The read makes an out-of-range index throw, like the other adapters do.
        items[index]
        return null
    }
}
