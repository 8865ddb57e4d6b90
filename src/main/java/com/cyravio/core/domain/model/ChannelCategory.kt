/*
 * A live channel category whose id matches Channel.categoryId from the Xtream reader.
 */
package com.cyravio.core.domain.model

data class ChannelCategory(
    val id: String,
    val name: String
)
