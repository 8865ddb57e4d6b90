/*
 * Always returns null for any argument, and as an object it holds no state.
 */
package com.example.cyravio.ui.explore

internal object ExploreMovieNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
