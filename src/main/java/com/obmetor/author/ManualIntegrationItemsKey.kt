/*
 * Returns the key lambda's result for the item at a given index.
 */
package com.obmetor.author

class ManualIntegrationItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(it: Int): Any? = key(items[it])
}
