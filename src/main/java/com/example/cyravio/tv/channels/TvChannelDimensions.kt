/*
 * Scales each live-list size from the given width or height and clamps it to a fixed dp range. At
 * 960 x 540 dp the category column is 0.22 × 960 = 211.2 dp wide and a channel row is 0.12 × 540 =
 * 64.8 dp tall, both inside their clamps.
 */
package com.example.cyravio.tv.channels

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Sizes in dp for the live list; TvChannelCategoryList reads categoryItemHeight and itemSpacing,
 * the latter fixed at 6 dp.
 */
data class TvChannelDimensions(
    val horizontalPadding: Dp,
    val verticalPadding: Dp,
    val headerHeight: Dp,
    val categoryWidth: Dp,
    val categoryItemHeight: Dp,
    val columnGap: Dp,
    val itemHeight: Dp,
    val itemSpacing: Dp
)

/**
 * Sizes for the live list from the space the screen gets; a typical TV gives 960 x 540 dp.
 */
fun tvChannelDimensions(maxWidth: Dp, maxHeight: Dp): TvChannelDimensions =
    TvChannelDimensions(
        horizontalPadding = (maxWidth * 0.03f).coerceIn(12.dp, 48.dp),
        verticalPadding = (maxHeight * 0.03f).coerceIn(8.dp, 32.dp),
        headerHeight = (maxHeight * 0.10f).coerceIn(44.dp, 64.dp),
        categoryWidth = (maxWidth * 0.22f).coerceIn(160.dp, 300.dp),
        categoryItemHeight = (maxHeight * 0.08f).coerceIn(38.dp, 52.dp),
        columnGap = (maxWidth * 0.015f).coerceIn(8.dp, 20.dp),
        itemHeight = (maxHeight * 0.12f).coerceIn(56.dp, 80.dp),
        itemSpacing = 6.dp
    )
