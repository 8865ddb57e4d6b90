/*
 * Ignores its argument and always returns null, and one shared instance serves every call.
 */
package com.example.cyravio.ui.explore

internal object ExploreContinueNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
