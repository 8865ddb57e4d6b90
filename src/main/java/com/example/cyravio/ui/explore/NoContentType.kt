/*
 * A content-type function that returns null for any item.
 */
package com.example.cyravio.ui.explore

object NoContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
