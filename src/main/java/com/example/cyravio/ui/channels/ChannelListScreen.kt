/*
 * Renders the Live TV channel list from a ChannelListUiState: a spinner while loading, a message
 * with optional retry and back buttons on error, and a filterable channel list once loaded.
 * ChannelListScreen picks the branch. PremiumBackground puts each branch over the same darkened
 * background image. ChannelsContent keeps search, category and favorites-only state locally and
 * rebuilds the filtered list on every recomposition. It draws each row with ChannelItem, which
 * uses ChannelLogo for the thumbnail. The BackHandler sits before the branching, so system back
 * reaches onBack in every state.
 */
package com.example.cyravio.ui.channels

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.outlined.StarBorder
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import com.example.cyravio.R
import com.example.cyravio.data.preferences.FavoriteChannelsStore
import com.cyravio.core.domain.model.Channel

/**
 * Shared palette for this screen; OrangeBright is internal, so other files in the same module can
 * use it too.
 */
private val Orange = Color(0xFFFF6500)
internal val OrangeBright = Color(0xFFFF7A00)
private val BackgroundBlack = Color(0xFF030506)
private val CardTop = Color(0xF414171A)
private val CardBottom = Color(0xF9080A0C)
private val CardBorder = Color(0xFF292D30)
private val TextWhite = Color(0xFFF5F5F5)
private val TextGray = Color(0xFF9A9A9A)

/**
 * onCatchUp defaults to a no-op, so the ARHIVA label does nothing unless a caller supplies it; a
 * null onRefresh hides both the error retry button and the top-bar refresh button.
 */
@Composable
fun ChannelListScreen(
    uiState: ChannelListUiState,
    onChannelClick: (Channel) -> Unit,
    onCatchUp: (Channel) -> Unit = {},
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    onRefresh: (() -> Unit)? = null
) {
    BackHandler { onBack() }
    when (uiState) {
        // The caller's modifier goes on the inner content Box, not on PremiumBackground, so the
        // background image always fills the whole available space.
        ChannelListUiState.Loading -> PremiumBackground {
            Box(modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator(color = OrangeBright)
                    Text("Učitavanje kanala...", color = TextWhite)
                }
            }
        }
        is ChannelListUiState.Error -> PremiumBackground {
            Box(modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("Greška", color = TextWhite, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                    // The error text is shown exactly as it arrives in the state, with no fallback
                    // when it is empty.
                    Text(uiState.message, color = TextGray)
                    // The retry button exists only when onRefresh is non-null; let binds the
                    // callback so the click calls it directly.
                    onRefresh?.let { refresh -> Surface(modifier = Modifier.clickable { refresh() }, shape = RoundedCornerShape(14.dp), color = Orange) { Text("Pokušaj ponovo", modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp), fontWeight = FontWeight.Bold) } }
                    // This back button is always shown and calls the same onBack as the system
                    // back gesture.
                    Surface(modifier = Modifier.clickable { onBack() }, shape = RoundedCornerShape(14.dp), color = Color(0xFF15191D), border = BorderStroke(1.dp, CardBorder)) { Text("Nazad", modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp), color = TextWhite) }
                }
            }
        }
        is ChannelListUiState.Loaded -> ChannelsContent(uiState.channels, onChannelClick, onCatchUp, onBack, onRefresh, modifier)
    }
}

/**
 * Layers are drawn in order: the cropped image, then a 34% black overlay, then the content, so
 * text sits on the darkened picture; content gets BoxScope so callers can align children inside
 * the full-size Box.
 */
@Composable
private fun PremiumBackground(content: @Composable BoxScope.() -> Unit) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Image(painter = painterResource(R.drawable.premiumbackground), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = .34f)))
        content()
    }
}

/**
 * All filter state here lives in remember, so it is dropped when this composable leaves
 * composition, for example when the state switches from Loaded to Loading and back.
 */
@Composable
private fun ChannelsContent(list: List<Channel>, onChannelClick: (Channel) -> Unit, onCatchUp: (Channel) -> Unit, onBack: () -> Unit, onRefresh: (() -> Unit)?, modifier: Modifier) {
    val context = LocalContext.current
    // The store is created again only when the Context changes, not on every recomposition.
    val store = remember(context) { FavoriteChannelsStore(context) }
    var search by remember { mutableStateOf("") }
    var showSearch by remember { mutableStateOf(false) }
    // Category and favorites-only are kept as explicit MutableState holders; the holder itself is
    // passed to CategoryItemContent and FavoritesIcon, while this function reads and writes the
    // same value through the by delegate.
    val categoryDelegate = remember { mutableStateOf("Sve") }
    var category by categoryDelegate
    val favoritesOnlyDelegate = remember { mutableStateOf(false) }
    var favoritesOnly by favoritesOnlyDelegate
    // Favorites are read from the store once; after that they change only through the star, which
    // saves the new set to the store.
    val favorites = remember { mutableStateOf(store.load()) }
    // "Sve" first, then the distinct non-blank category names in sorted order
    val categories = remember(list) { listOf("Sve") + list.mapNotNull { it.categoryName?.trim()?.takeIf(String::isNotBlank) }.distinct().sorted() }
    // A channel is shown only if it passes the category, search and favorites filters
    val filtered = list.filter { (category == "Sve" || it.categoryName?.trim()?.equals(category, true) == true) && (search.isBlank() || it.name.contains(search, true)) && (!favoritesOnly || it.id in favorites.value) }
    PremiumBackground {
        Column(modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "Nazad", tint = TextWhite) }
                // The count shows the filtered size, so it drops while a search, category or
                // favorites filter is active.
                Column(Modifier.weight(1f)) { Text("Live TV", color = Color.White, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold); Text("${filtered.size} kanala", color = TextGray, style = MaterialTheme.typography.bodySmall) }
                // Hiding the search field also clears the query, so a hidden field never keeps
                // filtering the list.
                IconButton(onClick = { showSearch = !showSearch; if (!showSearch) search = "" }) { Icon(Icons.Default.Search, "Pretraga", tint = TextWhite) }
                // The button toggles favoritesOnly; its icon is built from the same state holder,
                // so it reads the current value.
                IconButton(onClick = { favoritesOnly = !favoritesOnly }, content = { FavoritesIcon(favoritesOnlyDelegate)() })
                onRefresh?.let { IconButton(onClick = it) { Icon(Icons.Default.Refresh, "Osvježi", tint = TextWhite) } }
            }
            if (showSearch) { OutlinedTextField(search, { search = it }, modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp), placeholder = { Text("Pretraži kanale...") }, leadingIcon = { Icon(Icons.Default.Search, null, tint = TextGray) }, singleLine = true, shape = RoundedCornerShape(14.dp), colors = OutlinedTextFieldDefaults.colors(focusedTextColor=Color.White, unfocusedTextColor=Color.White, focusedContainerColor=Color(0xDD080A0C), unfocusedContainerColor=Color(0xDD080A0C), cursorColor=OrangeBright, focusedBorderColor=OrangeBright, unfocusedBorderColor=CardBorder)); Spacer(Modifier.height(8.dp)) }
            // One item per category index; the key, content type and content all come from helpers
            // given the categories list, and the content helper also receives categoryDelegate.
            LazyRow(Modifier.fillMaxWidth(), contentPadding = PaddingValues(horizontal = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) { items(categories.size, CategoryItemKeyAt({ it }, categories), CategoryItemTypeAt(CategoryNoContentType, categories)) { CategoryItemContent(categories, categoryDelegate)(this, it) } }
            Spacer(Modifier.height(9.dp)); HorizontalDivider(color = Color.White.copy(alpha=.08f))
            // The empty message checks favorites first, then search: with favorites-only on and a
            // search for "xyz", it shows "Nema omiljenih kanala", not the no-results text.
            if (filtered.isEmpty()) Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) { Icon(Icons.Default.Tv, null, tint = Orange.copy(alpha=.65f), modifier = Modifier.size(42.dp)); Text(if(favoritesOnly)"Nema omiljenih kanala" else if(search.isNotBlank())"Nema rezultata pretrage" else "Nema kanala", color = TextGray) } }
            else LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(horizontal = 10.dp, vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { items(filtered.size, ChannelItemKeyAt({ (it as Channel).id }, filtered), ChannelItemTypeAt(ChannelNoContentType, filtered)) { ChannelItemContent(filtered, store, onChannelClick, onCatchUp, favorites)(this, it) } }
        }
    }
}

/**
 * A selected chip gets a tinted fill, a bright border, and white bold text; an unselected chip
 * gets a dark fill, the card border, and gray normal text.
 */
@Composable
internal fun CategoryChip(text: String, selected: Boolean, onClick: () -> Unit) {
    Surface(modifier = Modifier.clickable(onClick = onClick), shape = RoundedCornerShape(12.dp), color = if (selected) Orange.copy(alpha=.18f) else Color(0xCC0D1013), border = BorderStroke(1.dp, if (selected) OrangeBright else CardBorder)) { Text(text, modifier = Modifier.padding(horizontal = 15.dp, vertical = 8.dp), color = if (selected) Color.White else TextGray, fontWeight = if(selected) FontWeight.Bold else FontWeight.Normal) }
}

/**
 * Tapping the card calls onClick. The ARHIVA label and the star have their own click handlers,
 * which take the tap instead of the card, so catch-up and favorite toggling do not also open the
 * channel.
 */
@Composable
internal fun ChannelItem(channel: Channel, favorite: Boolean, onFavoriteClick: () -> Unit, onClick: () -> Unit, onCatchUp: () -> Unit) {
    // clip comes before background and clickable, so the gradient and the ripple both follow the
    // 16dp rounded corners.
    Box(Modifier.fillMaxWidth().height(78.dp).clip(RoundedCornerShape(16.dp)).background(Brush.horizontalGradient(listOf(CardTop, CardBottom))).border(1.dp, CardBorder, RoundedCornerShape(16.dp)).shadow(3.dp, RoundedCornerShape(16.dp)).clickable(onClick = onClick)) {
        // Decorative orange glow that fades in toward the card's bottom-right corner.
        Box(Modifier.align(Alignment.BottomEnd).width(85.dp).height(48.dp).background(Brush.horizontalGradient(listOf(Color.Transparent, Orange.copy(alpha=.04f), Orange.copy(alpha=.16f)))))
        // Thin 2dp accent line along the bottom-left edge, fading out to the right.
        Box(Modifier.align(Alignment.BottomStart).width(80.dp).height(2.dp).background(Brush.horizontalGradient(listOf(OrangeBright, Orange.copy(alpha=.35f), Color.Transparent))))
        Row(Modifier.fillMaxSize().padding(horizontal=10.dp), verticalAlignment = Alignment.CenterVertically) {
            ChannelLogo(channel)
            Spacer(Modifier.width(12.dp))
            // Name and category are each limited to one line; a null or blank category is shown as
            // "Ostalo" instead of empty text.
            Column(Modifier.weight(1f), verticalArrangement=Arrangement.Center) { Text(channel.name, color=TextWhite, style=MaterialTheme.typography.titleMedium, fontWeight=FontWeight.Bold, maxLines=1); Spacer(Modifier.height(2.dp)); Text(channel.categoryName?.trim()?.takeIf{it.isNotBlank()} ?: "Ostalo", color=TextGray, style=MaterialTheme.typography.bodySmall, maxLines=1) }
            Text("ARHIVA", modifier = Modifier.clickable(onClick = onCatchUp).padding(horizontal=9.dp, vertical=12.dp), color=OrangeBright, fontSize=11.sp, fontWeight=FontWeight.Bold)
            // The icon and tint show the current favorite flag; the flag itself is owned by the
            // caller and changed only through onFavoriteClick.
            IconButton(onClick = onFavoriteClick) { Icon(if(favorite) Icons.Default.Star else Icons.Outlined.StarBorder, "Favorit", tint = if(favorite) OrangeBright else Color.White.copy(alpha=.55f), modifier=Modifier.size(23.dp)) }
        }
    }
}

/**
 * Shows the channel logo in a 58dp framed box, falling back to a letter when there is no logo.
 */
@Composable
private fun ChannelLogo(channel: Channel) {
    // A blank or whitespace-only logoUrl becomes null. failed is keyed on url, so a new URL gets a
    // fresh load attempt after an earlier one failed. For a name like "  hrt" the fallback letter
    // is "H"; a blank name shows no letter.
    val url = channel.logoUrl?.trim()?.takeIf { it.isNotBlank() }; var failed by remember(url) { mutableStateOf(false) }
    Box(Modifier.size(58.dp).clip(RoundedCornerShape(13.dp)).background(Color(0xFF080A0C)).border(1.dp, Orange.copy(alpha=.38f), RoundedCornerShape(13.dp)), contentAlignment = Alignment.Center) {
        // Without a usable logo, or once loading fails, show the channel's first letter instead
        if (url != null && !failed) AsyncImage(url, channel.name, modifier = Modifier.size(52.dp).clip(RoundedCornerShape(10.dp)), contentScale = ContentScale.Fit, onState = { if (it is AsyncImagePainter.State.Error) failed = true })
        else Text(channel.name.trim().take(1).uppercase(), color=OrangeBright, fontWeight=FontWeight.Bold, style=MaterialTheme.typography.titleLarge)
    }
}
