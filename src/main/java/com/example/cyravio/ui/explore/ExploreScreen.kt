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

private val Orange = Color(0xFFFF7A00)
private val Muted = Color(0xFFABB1BA)

@Composable
fun ExploreScreen(mode:ExploreMode, channelState:ChannelListUiState,moviesState:MoviesUiState,seriesState:SeriesUiState,favoriteChannels:Set<String>,favoriteMovies:Set<Int>,favoriteSeries:Set<Int>,continueWatching:List<ContinueItem>,recentChannels:List<Channel>,onChannel:(Channel)->Unit,onMovie:(Movie)->Unit,onSeries:(Series)->Unit,onBack:()->Unit){
    BackHandler(onBack = onBack); val tv=DeviceType.isAndroidTv(LocalContext.current); val backFocus=remember { FocusRequester() }
    // On TV, move focus to the back button once the screen is shown
    LaunchedEffect(tv){ if(tv){ delay(100); backFocus.requestFocus() } }
    // Keyed on mode, so switching between Search and Library starts with an empty query. Trimming
    // means a whitespace-only query counts as empty.
    var query by remember(mode) { mutableStateOf("") }; val q=query.trim()
    // Library mode lists favorites and ignores the query. Search matches names case-insensitively
    // and matches nothing on an empty query. Any state other than Loaded gives an empty list. Each
    // section is capped at 80 rows.
    val channels=(channelState as? ChannelListUiState.Loaded)?.channels.orEmpty().filter{ if(mode==ExploreMode.Library) it.id in favoriteChannels else q.isNotEmpty() && it.name.contains(q,true)}.take(80)
    val movies=(moviesState as? MoviesUiState.Loaded)?.movies.orEmpty().filter{ if(mode==ExploreMode.Library) it.id in favoriteMovies else q.isNotEmpty() && it.name.contains(q,true)}.take(80)
    val series=(seriesState as? SeriesUiState.Loaded)?.series.orEmpty().filter{ if(mode==ExploreMode.Library) it.id in favoriteSeries else q.isNotEmpty() && it.name.contains(q,true)}.take(80)
    // True while any one of the three sources is still loading, even if the others have already
    // loaded.
    val loading=channelState is ChannelListUiState.Loading || moviesState is MoviesUiState.Loading || seriesState is SeriesUiState.Loading
    Column(Modifier.fillMaxSize().background(Color(0xFF090D12)).padding(horizontal=if(tv)32.dp else 16.dp,vertical=16.dp)){
        Row(verticalAlignment=Alignment.CenterVertically){ ExploreButton("← NAZAD",tv,Modifier.focusRequester(backFocus),onBack); Spacer(Modifier.width(18.dp)); Text(if(mode==ExploreMode.Search)"PRETRAGA" else "MOJA LISTA",color=Color.White,fontSize=if(tv)26.sp else 21.sp,fontWeight=FontWeight.ExtraBold)}
        if(mode==ExploreMode.Search){ OutlinedTextField(query,{query=it},Modifier.fillMaxWidth().padding(top=16.dp,bottom=10.dp),label={Text("Naziv kanala, filma ili serije")},leadingIcon={Text("🔍")},singleLine=true,colors=OutlinedTextFieldDefaults.colors(focusedTextColor=Color.White,unfocusedTextColor=Color.White,focusedContainerColor=Color(0xFF171A20),unfocusedContainerColor=Color(0xFF171A20),cursorColor=Orange,focusedBorderColor=Orange,unfocusedBorderColor=Muted,focusedLeadingIconColor=Orange,unfocusedLeadingIconColor=Muted,focusedLabelColor=Orange,unfocusedLabelColor=Muted)) }
        // An empty search shows only this hint. Results, the empty-state hint and error messages
        // are all skipped in that case.
        LazyColumn(verticalArrangement=Arrangement.spacedBy(8.dp)){ if(mode==ExploreMode.Search && q.isEmpty()) item{Hint("Upišite naziv kanala, filma ili serije.")} else {
            if(mode==ExploreMode.Library && continueWatching.isNotEmpty()){item{Heading("NASTAVI GLEDANJE")}; items(continueWatching){ExploreRow(it.title,it.subtitle,tv,onClick=it.onClick)}}
            // Keys are the channel id with a prefix. The other sections use default positional
            // keys.
            if(mode==ExploreMode.Library && recentChannels.isNotEmpty()){item{Heading("NEDAVNO SLUŽANO")}; items(recentChannels,key={"recent-${it.id}"}){channel->ExploreRow(channel.name,null,tv){onChannel(channel)}}}
            if(channels.isNotEmpty()){item{Heading("LIVE TV")}; items(channels){ExploreRow(it.name,it.categoryName,tv){onChannel(it)}}}
            if(movies.isNotEmpty()){item{Heading("FILMOVI")}; items(movies){ExploreRow(it.name,it.year,tv){onMovie(it)}}}
            if(series.isNotEmpty()){item{Heading("SERIJE")}; items(series){ExploreRow(it.name,it.releaseDate,tv){onSeries(it)}}}
            // The loading line takes the place of the empty hint. This way "no results" never
            // shows while data may still arrive. In Library mode, the list counts as empty only
            // when continue-watching and recent channels are also empty.
            if(loading) item{Text("Učitavanje sadržaja…",color=Orange.copy(.78f),fontSize=12.sp)}
            else if(channels.isEmpty() && movies.isEmpty() && series.isEmpty() && (mode==ExploreMode.Search || continueWatching.isEmpty() && recentChannels.isEmpty())) item{Hint(if(mode==ExploreMode.Search)"Nema rezultata." else "Lista je prazna.")}
            // Each source that failed adds its own hint after the results. Sources that did load
            // still show their rows.
            for(state in listOf(channelState,moviesState,seriesState)){ val message=when(state){is ChannelListUiState.Error->state.message; is MoviesUiState.Error->state.message; is SeriesUiState.Error->state.message; else->null}; if(message!=null) item{Hint(message)} } } }
    }
}
@Composable private fun Heading(text:String)=Text(text,color=Orange,fontSize=13.sp,fontWeight=FontWeight.Bold,modifier=Modifier.padding(top=13.dp,bottom=3.dp))
@Composable private fun Hint(text:String)=Text(text,color=Muted,modifier=Modifier.padding(12.dp))
/**
 * The back button is an ExploreRow with no subtitle, so it gets the same focus highlight and click
 * handling on TV.
 */
@Composable private fun ExploreButton(text:String,tv:Boolean,modifier:Modifier,onClick:()->Unit)=ExploreRow(text,null,tv,modifier,onClick)
/**
 * Focus is tracked per row and drives the fill and border colour.
 */
@Composable private fun ExploreRow(title:String,subtitle:String?,tv:Boolean,modifier:Modifier=Modifier,onClick:()->Unit){ var focused by remember { mutableStateOf(false) }; val shape=RoundedCornerShape(12.dp)
    val click=if(tv) Modifier.tvRemoteClickable(onClick=onClick) else Modifier.clickable(onClick=onClick)
    // onFocusChanged comes before the click modifier so that it sees the focus of the clickable
    // node that follows it.
    Column(modifier.clip(shape).background(if(focused)Color(0xFF493018)else Color(0xFF171A20)).border(width=if(focused)2.dp else 1.dp,color=if(focused)Orange else Color(0xFF30363D),shape=shape).onFocusChanged{focused=it.isFocused}.then(click).padding(horizontal=16.dp,vertical=11.dp)){Text(title,color=Color.White,fontWeight=FontWeight.SemiBold,maxLines=1,overflow=TextOverflow.Ellipsis); if(subtitle!=null)Text(subtitle,color=Muted,fontSize=12.sp)}
}
