/*
 * Bundles a title, detail text, integer progress and click callback into one value.
 */
package com.example.cyravio.ui.explore

/**
 * Generated equals and hashCode include onClick, so items with identical text may still differ.
 */
data class ContinueItem(
    val title: String,
    val detail: String,
    val progress: Int,
    val onClick: () -> Unit
)
