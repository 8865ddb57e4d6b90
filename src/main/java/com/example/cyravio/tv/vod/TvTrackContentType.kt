package com.example.cyravio.tv.vod

internal class TvTrackContentType(
    private val items: List<TvTrackItem>
) : (Int) -> Any? {
    // Items carry no content type; the lookup only checks the index
    override fun invoke(index: Int): Any? {
        items[index]
        // Null gives every row the same default content type.
        return null
    }
}
