/*
 * Turns an index into the key of that item; out-of-range indexes throw.
 */
package com.obmetor.author

internal class NoticesIndexedKey(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
