package com.obvofen.customer

// Maps a lazy list index to the content type of the item at that index.
class ItemContentTypeLookup(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws; contentType receives the element itself.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
