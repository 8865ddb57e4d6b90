package com.example.cyravio.tv.movies

/**
 * Gives every item a null content type, so all items share one type.
 */
object NoContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
