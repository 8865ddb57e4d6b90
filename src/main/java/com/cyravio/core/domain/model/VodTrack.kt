/*
 * One audio or subtitle track; language, name and url are each optional.
 */
package com.cyravio.core.domain.model

data class VodTrack(
    val language: String? = null,
    val name: String? = null,
    val url: String? = null,
    val isSubtitle: Boolean
)
