package com.example.cyravio.tv.vod

import androidx.compose.runtime.MutableState
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import com.cyravio.core.domain.model.VodTrack
import com.example.cyravio.data.subtitles.SubtitleCandidateRanker

/**
 * Fills the audio and subtitle menus from the player's tracks (embedded and side-loaded server
 * subtitles); each item keeps its group and track index so it can be selected again.
 */
internal fun updateTracks(
    mediaAudioTracks: MutableState<List<TvTrackItem>>,
    mediaSubtitleTracks: MutableState<List<TvTrackItem>>,
    tracks: Tracks,
) {
    val audio = mutableListOf<TvTrackItem>()
    val text = mutableListOf<TvTrackItem>()
    tracks.groups.forEachIndexed { groupIndex, group ->
        val target = when (group.type) {
            C.TRACK_TYPE_AUDIO -> audio
            C.TRACK_TYPE_TEXT -> text
            else -> return@forEachIndexed
        }
        for (trackIndex in 0 until group.length) {
            if (!group.isTrackSupported(trackIndex)) continue
            val format = group.getTrackFormat(trackIndex)
            target += TvTrackItem(
                label = format.label ?: format.language?.let { SubtitleCandidateRanker.displayName(it) }
                    ?: "Zapis ${target.size + 1}",
                language = format.language,
                selected = group.isTrackSelected(trackIndex),
                trackRef = TvTrackRef(groupIndex, trackIndex, format.id),
            )
        }
    }
    mediaAudioTracks.value = audio
    mediaSubtitleTracks.value = text
}

/** The server's track list (get_vod_info) as menu items. */
internal fun serverTrackItems(tracks: List<VodTrack>): List<TvTrackItem> = tracks.map {
    TvTrackItem(
        label = it.name?.takeIf(String::isNotBlank) ?: SubtitleCandidateRanker.displayName(it.language),
        language = it.language,
        source = TvTrackSource.SERVER,
        externalUrl = it.url,
    )
}

/**
 * Selects a track of the given type: an item with a track reference is forced, a server item sets
 * the preferred language, and null switches the type off.
 */
internal fun selectTrack(player: Player, trackType: Int, item: TvTrackItem?) {
    val ref = item?.trackRef
    val group = ref?.let { player.currentTracks.groups.getOrNull(it.groupIndex) }
    val builder = player.trackSelectionParameters.buildUpon()
        .setTrackTypeDisabled(trackType, item == null)
        .clearOverridesOfType(trackType)
    if (group != null && ref.trackIndex < group.length) {
        builder.setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, ref.trackIndex))
    } else if (item != null && trackType == C.TRACK_TYPE_AUDIO) {
        builder.setPreferredAudioLanguage(item.language)
    } else if (item != null) {
        builder.setPreferredTextLanguage(item.language)
    }
    player.trackSelectionParameters = builder.build()
}
