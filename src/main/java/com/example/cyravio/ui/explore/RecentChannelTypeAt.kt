package com.example.cyravio.ui.explore

// Maps a list index to the content type of the item at that index.
class RecentChannelTypeAt(
    val contentType: Function1<Any?, Any?>,
    val items: List<Any?>
) : Function1<Int, Any?> {
        override fun invoke(index: Int): Any? {
            // The content type comes from the item at index, which must lie inside items.
            return contentType.invoke(items[index])
        }
}
