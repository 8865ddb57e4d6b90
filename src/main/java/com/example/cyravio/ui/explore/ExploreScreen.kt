/*
 * Shows one full-screen list that either searches the loaded channels, movies and series by name
 * or, in library mode, lists favorites plus continue-watching and recently watched channels. The
 * three UI states are narrowed to their loaded lists and filtered by the current mode. The results
 * are shown as headed sections of ExploreRow-style items in one LazyColumn, followed by loading,
 * empty and error notices. The query lives only inside this composable and is reset when the mode
 * changes. On TV, focus starts on the back button.
 */
package com.example.cyravio.ui.explore

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.cyravio.ExploreMode
import com.example.cyravio.tv.tvRemoteClickable
import com.example.cyravio.ui.channels.ChannelListUiState
import com.example.cyravio.ui.movies.MoviesUiState
import com.example.cyravio.ui.series.SeriesUiState
import com.example.cyravio.util.DeviceType
import com.cyravio.core.domain.model.Channel
import com.cyravio.core.domain.model.Movie
import com.cyravio.core.domain.model.Series
import kotlinx.coroutines.delay

/**
 * Accent color for headings, the focused row border, the search field's focus colors and the
 * loading text.
 */
private val Orange = Color(0xFFFF7A00)
/**
 * Color for secondary text, unfocused search-field parts and hints.
 */
private val Muted = Color(0xFFABB1BA)

@Composable
fun ExploreScreen(mode:ExploreMode, liveState:ChannelListUiState,moviesState:MoviesUiState,seriesState:SeriesUiState,favoriteChannels:Set<String>,favoriteMovieIds:Set<Int>,favoriteSeriesIds:Set<Int>,continueItems:List<ContinueItem>,recentLiveChannels:List<Channel>,onChannelClick:(Channel)->Unit,onMovieClick:(Movie)->Unit,onSeriesClick:(Series)->Unit,onClose:()->Unit){
    BackHandler(onBack = onClose); val tv=DeviceType.isAndroidTv(LocalContext.current); val backFocus=remember { FocusRequester() }
    // On TV, move focus to the back button once the screen is shown
    LaunchedEffect(tv){ if(tv){ delay(100); backFocus.requestFocus() } }
    // Keyed on mode, so switching between Search and Library starts with an empty query; trimming
    // makes a query of only spaces count as empty.
    var query by remember(mode) { mutableStateOf("") }; val q=query.trim()
    // In Library the query is ignored and favorites by id are kept; in Search an empty query
    // matches nothing, and otherwise the name match ignores case, so "  news " matches "BBC News".
    // At most 80 matches are kept, taken in list order after filtering. Any non-Loaded state gives
    // an empty list.
    val channels=(liveState as? ChannelListUiState.Loaded)?.channels.orEmpty().filter{ if(mode==ExploreMode.Library) it.id in favoriteChannels else q.isNotEmpty() && it.name.contains(q,true)}.take(80)
    val movies=(moviesState as? MoviesUiState.Loaded)?.movies.orEmpty().filter{ if(mode==ExploreMode.Library) it.id in favoriteMovieIds else q.isNotEmpty() && it.name.contains(q,true)}.take(80)
    val series=(seriesState as? SeriesUiState.Loaded)?.series.orEmpty().filter{ if(mode==ExploreMode.Library) it.id in favoriteSeriesIds else q.isNotEmpty() && it.name.contains(q,true)}.take(80)
    // True while any one of the three sources is still loading, so sections already loaded are
    // shown above the loading notice.
    val loading=liveState is ChannelListUiState.Loading || moviesState is MoviesUiState.Loading || seriesState is SeriesUiState.Loading
    // TV gets wider side padding, 32dp against 16dp.
    Column(Modifier.fillMaxSize().background(Color(0xFF090D12)).padding(horizontal=if(tv)32.dp else 16.dp,vertical=16.dp)){
        // The title switches between the search and library headings by mode.
        Row(verticalAlignment=Alignment.CenterVertically){ ExploreButton("← NAZAD",tv,Modifier.focusRequester(backFocus),onClose); Spacer(Modifier.width(18.dp)); Text(if(mode==ExploreMode.Search)"PRETRAGA" else "MOJA LISTA",color=Color.White,fontSize=if(tv)26.sp else 21.sp,fontWeight=FontWeight.ExtraBold)}
        // The field appears only in Search mode; each edit updates query, which reruns the filters
        // above on recomposition.
        if(mode==ExploreMode.Search){ OutlinedTextField(query,{query=it},Modifier.fillMaxWidth().padding(top=16.dp,bottom=10.dp),label={Text("Naziv kanala, filma ili serije")},leadingIcon={Text("🔍")},singleLine=true,colors=OutlinedTextFieldDefaults.colors(focusedTextColor=Color.White,unfocusedTextColor=Color.White,focusedContainerColor=Color(0xFF171A20),unfocusedContainerColor=Color(0xFF171A20),cursorColor=Orange,focusedBorderColor=Orange,unfocusedBorderColor=Muted,focusedLeadingIconColor=Orange,unfocusedLeadingIconColor=Muted,focusedLabelColor=Orange,unfocusedLabelColor=Muted)) }
        // With an empty trimmed search query only this hint is shown, and the loading, empty and
        // error items inside the else branch are skipped too.
        LazyColumn(verticalArrangement=Arrangement.spacedBy(8.dp)){ if(mode==ExploreMode.Search && q.isEmpty()) item{Hint("Upišite naziv kanala, filma ili serije.")} else {
            // The key is null, so rows keeps positional keys for these items.
            if(mode==ExploreMode.Library && continueItems.isNotEmpty()){item{Heading("NASTAVI GLEDANJE")}; rows(continueItems,null,::ExploreContinueKeyAt,ContinueItemTypeAt(ExploreContinueNoContentType,continueItems)){ContinueItemContent(continueItems,tv)(this,it)}}
            // Recent channels call items directly with a key built as "recent-" plus the channel
            // id; the cast assumes Channel elements, and !! throws if the key adapter returns
            // null.
            if(mode==ExploreMode.Library && recentLiveChannels.isNotEmpty()){item{Heading("NEDAVNO SLUŽANO")}; val recentKey=RecentChannelKeyAt({"recent-${(it as Channel).id}"},recentLiveChannels); items(recentLiveChannels.size,{recentKey(it)!!},RecentChannelTypeAt(NoContentType,recentLiveChannels)){ChannelItemContent(recentLiveChannels,tv,onChannelClick)(this,it)}}
            // Each result section, with its heading, appears only when its filtered list is
            // non-empty; these rows also pass a null key.
            if(channels.isNotEmpty()){item{Heading("LIVE TV")}; rows(channels,null,::ExploreChannelKeyAt,ExploreChannelTypeAt(NoContentType,channels)){ExploreChannelItem(channels,tv,onChannelClick)(this,it)}}
            if(movies.isNotEmpty()){item{Heading("FILMOVI")}; rows(movies,null,::ExploreMovieKeyAt,ExploreMovieTypeAt(ExploreMovieNoContentType,movies)){ExploreMovieItem(movies,tv,onMovieClick)(this,it)}}
            if(series.isNotEmpty()){item{Heading("SERIJE")}; rows(series,null,::ExploreSeriesKeyAt,ExploreSeriesTypeAt(ExploreSeriesNoContentType,series)){SeriesItemContent(series,tv,onSeriesClick)(this,it)}}
            // The loading notice takes the place of the empty hint, so "nothing found" is never
            // shown while a source is still loading.
            if(loading) item{Text("Učitavanje sadržaja…",color=Orange.copy(.78f),fontSize=12.sp)}
            else if(channels.isEmpty() && movies.isEmpty() && series.isEmpty() && (mode==ExploreMode.Search || continueItems.isEmpty() && recentLiveChannels.isEmpty())) item{ExploreEmptyHint(mode)(this)}
            // Each source in an Error state adds its own message item, so up to three errors can
            // follow the sections and notices.
            for(state in listOf(liveState,moviesState,seriesState)){ val message=when(state){is ChannelListUiState.Error->state.message; is MoviesUiState.Error->state.message; is SeriesUiState.Error->state.message; else->null}; if(message!=null) item{ExploreErrorHint(message)(this)} } } }
    }
}
@Composable private fun Heading(text:String)=Text(text,color=Orange,fontSize=13.sp,fontWeight=FontWeight.Bold,modifier=Modifier.padding(top=13.dp,bottom=3.dp))
@Composable internal fun Hint(text:String)=Text(text,color=Muted,modifier=Modifier.padding(12.dp))
@Composable private fun ExploreButton(text:String,tv:Boolean,modifier:Modifier,onClick:()->Unit)=ExploreRow(text,null,tv,modifier,onClick)
/**
 * focused is local to each row and drives both the background color and the border color and
 * width.
 */
@Composable internal fun ExploreRow(title:String,subtitle:String?,isTv:Boolean,modifier:Modifier=Modifier,onClick:()->Unit){ var focused by remember { mutableStateOf(false) }; val shape=RoundedCornerShape(12.dp)
    // TV uses tvRemoteClickable and other devices use the standard clickable, both calling the
    // same onClick.
    val click=if(isTv) Modifier.tvRemoteClickable(onClick=onClick) else Modifier.clickable(onClick=onClick)
    // onFocusChanged comes before the click modifier in the chain, so it reports focus changes
    // from the modifiers after it. The title is cut to one line with an ellipsis, and the subtitle
    // line is drawn only when it is non-null.
    Column(modifier.clip(shape).background(if(focused)Color(0xFF493018)else Color(0xFF171A20)).border(width=if(focused)2.dp else 1.dp,color=if(focused)Orange else Color(0xFF30363D),shape=shape).onFocusChanged{focused=it.isFocused}.then(click).padding(horizontal=16.dp,vertical=11.dp)){Text(title,color=Color.White,fontWeight=FontWeight.SemiBold,maxLines=1,overflow=TextOverflow.Ellipsis); if(subtitle!=null)Text(subtitle,color=Muted,fontSize=12.sp)}
}
/**
 * items(list, key, contentType) spelled out with this screen's adapters: the key adapter is built
 * only when a key is given, so without one the rows keep positional keys.
 */
private fun <T> LazyListScope.rows(list:List<T>,key:((T)->Any)?,keyAt:((T)->Any,List<T>)->(Int)->Any,contentType:(Int)->Any?,content:@Composable LazyItemScope.(Int)->Unit)=items(list.size,key?.let{keyAt(it,list)},contentType,content)
