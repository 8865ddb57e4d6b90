/*
 * Derives the home screen's paddings, bar, logo and card sizes from the screen size, each as a
 * fraction clamped to a dp range. At 960 x 540 dp a category card is 0.34 × 540 = 183.6 dp tall
 * and the card gap is 19.2 dp.
 */
package com.example.cyravio.tv.home

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Sizes in dp for the home screen; TvHomeAccountCard reads accountCardHeight and cardGap.
 */
data class TvHomeDimensions(
    val horizontalPadding: Dp,
    val verticalPadding: Dp,
    val topBarHeight: Dp,
    val logoSize: Dp,
    val cardGap: Dp,
    val cardHeight: Dp,
    val accountCardHeight: Dp
)

/**
 * Sizes for the TV home from the space the screen gets; a typical TV gives 960 x 540 dp.
 */
fun tvHomeDimensions(screenWidth: Dp, screenHeight: Dp): TvHomeDimensions =
    TvHomeDimensions(
        horizontalPadding = (screenWidth * 0.04f).coerceIn(16.dp, 64.dp),
        verticalPadding = (screenHeight * 0.04f).coerceIn(12.dp, 40.dp),
        topBarHeight = (screenHeight * 0.11f).coerceIn(48.dp, 72.dp),
        logoSize = (screenHeight * 0.08f).coerceIn(32.dp, 56.dp),
        cardGap = (screenWidth * 0.02f).coerceIn(12.dp, 28.dp),
        cardHeight = (screenHeight * 0.34f).coerceIn(120.dp, 260.dp),
        accountCardHeight = (screenHeight * 0.11f).coerceIn(52.dp, 80.dp)
    )
