package com.example.cyravio.ui.channels

// Default key/content type for category items: none
internal object CategoryNoContentType : (Any) -> Any? {
    /**
     * Returning null leaves key and content type unset for every category item.
     */
    override fun invoke(item: Any) = null
}
