/*
 * Names the three origins a track item can have; TvTrackItem defaults to EMBEDDED.
 */
package com.example.cyravio.tv.vod

internal enum class TvTrackSource {
    EMBEDDED,
    SERVER,
    EXTERNAL,
}
