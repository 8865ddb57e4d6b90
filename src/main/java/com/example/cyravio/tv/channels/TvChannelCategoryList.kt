/*
 * Lists the categories in a LazyColumn that starts scrolled to the selected row, so on first
 * composition the row carrying focusRequester is on screen. Each row keeps its own focused flag
 * from onFocusChanged. That flag, together with whether the row's id equals selectedCategoryId,
 * chooses the fill, border, text colour and weight. OK reports the row's id (null for all) through
 * onCategorySelected. The caller owns selectedCategoryId and passes the new value back in.
 */
package com.example.cyravio.tv.channels

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.cyravio.tv.tvRemoteClickable

/**
 * Category column of the live list. OK on a row selects its category; the selected row (else the
 * first) carries focusRequester, so focus enters the column where the user left it.
 */
@Composable
fun TvChannelCategoryList(
    categories: List<TvChannelCategory>,
    selectedCategoryId: String?,
    dimensions: TvChannelDimensions,
    focusRequester: FocusRequester,
    onCategorySelected: (String?) -> Unit
) {
    // indexOfFirst gives -1 when no row matches, and coerceAtLeast turns that into 0. With a
    // selectedCategoryId absent from the list, the first row gets the requester and the initial
    // scroll. With several null-id rows, only the first of them is chosen.
    val selectedIndex = categories.indexOfFirst { it.id == selectedCategoryId }.coerceAtLeast(0)
    // The initial index is read only when the list state is first created, so later changes to
    // selectedIndex do not scroll the list by themselves.
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = selectedIndex)
    LazyColumn(state = listState) {
        // No keys: a derived category without id shares the null id of "all".
        itemsIndexed(categories) { index, category ->
            var focused by remember { mutableStateOf(false) }
            // Compared by id, so every row sharing the selected id is drawn as selected, while
            // only the row at selectedIndex holds the requester.
            val selected = category.id == selectedCategoryId
            val shape = RoundedCornerShape(10.dp)
            // Height comes before the bottom padding, so the painted pill is categoryItemHeight
            // minus itemSpacing and the gap below it stays unpainted. At a 540 dp screen height
            // that is 43.2 - 6 = 37.2 dp.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(dimensions.categoryItemHeight)
                    .padding(bottom = dimensions.itemSpacing)
                    .background(
                        when {
                            // Focus is checked first, so a focused selected row shows the full
                            // orange rather than the 20% tint.
                            focused -> tvChannelOrange
                            selected -> tvChannelOrange.copy(alpha = 0.20f)
                            else -> tvChannelPanel
                        },
                        shape
                    )
                    .border(1.dp, if (selected || focused) tvChannelOrangeBright else tvChannelBorder, shape)
                    .then(if (index == selectedIndex) Modifier.focusRequester(focusRequester) else Modifier)
                    .onFocusChanged { focused = it.isFocused }
                    .tvRemoteClickable { onCategorySelected(category.id) }
                    .padding(horizontal = 12.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                Text(
                    category.name,
                    color = if (focused || selected) Color.White else tvChannelGray,
                    fontSize = 13.sp,
                    fontWeight = if (selected) FontWeight.ExtraBold else FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
