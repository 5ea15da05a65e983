/*
 * Returns null for any item, giving all items one shared content type.
 */
package com.obmetor.author

internal object NoticesContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
