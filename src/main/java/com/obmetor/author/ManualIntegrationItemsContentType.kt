/*
 * Looks up the item at an index and returns contentType for it.
 */
package com.obmetor.author

class ManualIntegrationItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(it: Int): Any? = contentType(items[it])
}
