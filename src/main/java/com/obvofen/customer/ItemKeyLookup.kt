package com.obvofen.customer

// Maps a lazy list index to the key of the item at that index.
class ItemKeyLookup(
    val key: Function1<Any?, Any>,
    val items: List<Any?>,
) : Function1<Int, Any> {
    /**
     * An index outside items throws; key receives the element, never the index.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
