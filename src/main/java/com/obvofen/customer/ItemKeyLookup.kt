package com.obvofen.customer

// Maps a lazy list index to the key of the item at that index.
class ItemKeyLookup(
    val key: (Any?) -> Any,
    val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An index outside items throws; key receives the element, never the index.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
