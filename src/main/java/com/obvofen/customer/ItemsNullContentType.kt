package com.obvofen.customer

// Default content type for lazy list items: none.
object ItemsNullContentType : (Any?) -> Nothing? {
    /**
     * Every item gets null, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
