/*
 * Builds an item key by passing each index and its category to the supplied key function.
 */
package com.example.cyravio.tv.series

import com.cyravio.core.domain.model.ChannelCategory

internal class CategoryChipKey(
    private val key: (Int, ChannelCategory) -> Any,
    private val items: List<ChannelCategory>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
