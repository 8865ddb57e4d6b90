/*
 * Builds the TV home screen: a full-screen backdrop image dimmed by a dark layer, with a top bar,
 * a row of three category cards and an account card stacked above it. BoxWithConstraints measures
 * the available area, and tvHomeDimensions turns it into the paddings, gap and card height that
 * every section uses. All navigation is passed in as callbacks, and each button or card only
 * invokes the callback it is given. On first composition, focus is sent to the LIVE TV card so
 * that remote D-pad navigation has a starting point.
 */
package com.example.cyravio.tv.home

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.Tv
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import com.example.cyravio.R

/**
 * Keeps no state of its own beyond the focus requester, so the caller owns what each callback does
 * and where the three account strings come from.
 */
@Composable
fun TvHomeScreen(
    username: String,
    expiration: String,
    licenseLabel: String,
    onLiveTv: () -> Unit,
    onMovies: () -> Unit,
    onSeries: () -> Unit,
    onSearch: () -> Unit,
    onLibrary: () -> Unit,
    onSettings: () -> Unit,
    onLogout: () -> Unit,
) {
    // The sizes are computed from maxWidth and maxHeight of this scope, so they follow the space
    // given to the screen rather than fixed values.
    BoxWithConstraints(
        modifier = Modifier.fillMaxSize(),
    ) {
        val dimensions = tvHomeDimensions(
            screenWidth = maxWidth,
            screenHeight = maxHeight,
        )
        // The requester is remembered so the same instance survives recomposition and stays tied
        // to the first card.
        val firstFocusRequester = remember { FocusRequester() }

        // Keyed on Unit, this runs once when the screen enters composition, after the card
        // carrying the requester has been laid out, and not on later recompositions.
        LaunchedEffect(Unit) {
            firstFocusRequester.requestFocus()
        }

        // Children of this Box are drawn in order: the background colour, then the image over it,
        // then the dark layer, then the content on top.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(tvHomeBackground),
        ) {
            // With a null description, the image is treated as decoration, and Crop fills the
            // screen at the cost of trimming its edges.
            Image(
                painter = painterResource(R.drawable.premiumbackground),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
            )

            // The 42 percent black layer darkens the image so that the text and cards stay
            // readable.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Color.Black.copy(alpha = 0.42f),
                    ),
            )

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        horizontal = dimensions.horizontalPadding,
                        vertical = dimensions.verticalPadding,
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                TvHomeTopBar(
                    dimensions = dimensions,
                    onSearch = onSearch,
                    onLibrary = onLibrary,
                    onSettings = onSettings,
                    onLogout = onLogout,
                )

                // The two weighted spacers split the leftover height 45 to 55, so with 500dp free
                // the cards sit 225dp below the top bar and 275dp above the account card.
                Spacer(Modifier.weight(0.45f))

                // Each card has weight 1f, so the cards share the width equally after the gaps;
                // for example, at 1200dp wide with a 24dp gap, each card is (1200 - 48) / 3 =
                // 384dp.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(dimensions.cardGap),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Only this card carries the focus requester, which makes it the initially
                    // focused item.
                    TvHomeCategoryCard(
                        modifier = Modifier
                            .weight(1f)
                            .height(dimensions.cardHeight)
                            .focusRequester(firstFocusRequester),
                        title = "LIVE TV",
                        subtitle = "Gledaj TV kanale",
                        icon = Icons.Default.Tv,
                        accentColor = tvHomeOrange,
                        onClick = onLiveTv,
                    )

                    TvHomeCategoryCard(
                        modifier = Modifier
                            .weight(1f)
                            .height(dimensions.cardHeight),
                        title = "FILMOVI",
                        subtitle = "Gledaj omiljene filmove",
                        icon = Icons.Default.Movie,
                        accentColor = Color(0xFFE02BA5),
                        onClick = onMovies,
                    )

                    TvHomeCategoryCard(
                        modifier = Modifier
                            .weight(1f)
                            .height(dimensions.cardHeight),
                        title = "SERIJE",
                        subtitle = "Gledaj omiljene TV serije",
                        icon = Icons.Default.Tv,
                        accentColor = Color(0xFF00A8E8),
                        onClick = onSeries,
                    )
                }

                Spacer(Modifier.weight(0.55f))

                // The account card sits last, so the spacer above it pushes it to the bottom
                // padding.
                TvHomeAccountCard(
                    username = username,
                    expiration = expiration,
                    licenseLabel = licenseLabel,
                    dimensions = dimensions,
                )
            }
        }
    }
}
