/*
 * Returns null as the content type for every season index.
 */
package com.example.cyravio.tv.series

import com.cyravio.core.domain.model.SeriesSeason

class SeasonContentType(private val items: List<SeriesSeason>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
