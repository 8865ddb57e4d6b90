package com.example.cyravio.ui.explore

// Maps a list index to the content type of the item at that index.
class ContinueItemTypeAt(
    val contentType: Function1<Any?, Any?>,
    val items: List<Any?>
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        // An index outside items throws IndexOutOfBoundsException, so items must match the list.
        return contentType.invoke(this.items[index])
    }
}
