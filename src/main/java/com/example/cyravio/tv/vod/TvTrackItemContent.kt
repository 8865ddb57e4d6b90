/*
 * Draws one row of a lazy track list. The row at index is read from items, and a focus look (fill,
 * border, larger bold text) is applied when index equals selectedIndex. An item's own selected
 * flag only adds a check mark to its label, so focus and selection are shown independently. The
 * gap after a row is judged against allItems, so that list decides which row counts as last.
 */
package com.example.cyravio.tv.vod

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class TvTrackItemContent(
    private val items: List<TvTrackItem>,
    private val selectedIndex: Int,
    private val allItems: List<TvTrackItem>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Example: with selectedIndex 2, only row 2 gets the fill, the 2dp border and 18sp bold
        // text, while the other rows use 16sp normal weight.
        val isFocused = index == selectedIndex
        Text(
            text = item.label + if (item.selected) "  ✓" else "",
            modifier = Modifier
                .fillMaxWidth()
                .background(if (isFocused) Color(0x33FF7A00) else Color.Transparent, RoundedCornerShape(8.dp))
                .border(
                    width = if (isFocused) 2.dp else 0.dp,
                    color = if (isFocused) Color(0xFFFF7A00) else Color.Transparent,
                    shape = RoundedCornerShape(8.dp)
                )
                .padding(horizontal = 14.dp, vertical = 11.dp),
            color = Color.White,
            fontSize = if (isFocused) 18.sp else 16.sp,
            fontWeight = if (isFocused) FontWeight.Bold else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        // A 6dp gap follows every row except the last index of allItems, so no gap trails the
        // list.
        if (index != allItems.lastIndex) {
            Spacer(Modifier.height(6.dp))
        }
    }
}
