package com.example.cyravio.tv.movies

/**
 * Gives every item a null key, which leaves the list to use its default keys.
 */
object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
