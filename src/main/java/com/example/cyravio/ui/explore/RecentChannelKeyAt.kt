package com.example.cyravio.ui.explore

// Maps a list index to the key of the item at that index.
class RecentChannelKeyAt(
    val key: Function1<Any?, Any?>,
  val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The key comes from the item at index, which must lie inside items.
        return key.invoke(items[index])
    }
}
