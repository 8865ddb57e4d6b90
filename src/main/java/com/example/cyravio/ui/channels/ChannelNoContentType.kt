package com.example.cyravio.ui.channels

// Default key/content type for channel items: none
internal object ChannelNoContentType : (Any) -> Any? {
    /**
     * Returning null leaves key and content type unset for every channel item.
     */
    override fun invoke(item: Any) = null
}
