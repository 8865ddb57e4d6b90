/*
 * Returns null whatever it receives, and the single instance is shared by every caller.
 */
package com.example.cyravio.ui.explore

internal object ExploreSeriesNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
