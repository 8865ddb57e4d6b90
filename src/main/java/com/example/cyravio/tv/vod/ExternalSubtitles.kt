package com.example.cyravio.tv.vod

import android.content.Context

internal suspend fun externalSubtitleItems(context: Context, tmdbId: Int?, seasonNumber: Int?, episodeNumber: Int?): List<TvTrackItem> = emptyList()

internal suspend fun downloadExternalSubtitle(context: Context, item: TvTrackItem): String? = null
