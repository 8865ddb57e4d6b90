/*
 * Gives every category chip a null content type; indexing items still throws when the index is out
 * of range.
 */
package com.example.cyravio.tv.series

import com.cyravio.core.domain.model.ChannelCategory

internal class CategoryChipContentType(
    private val items: List<ChannelCategory>,
) : (Int) -> Any? {
    // Category chips share no content type.
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
