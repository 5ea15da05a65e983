/*
 * Key function that ignores its argument and always returns null.
 */
package com.obmetor.author

object ManualIntegrationNoKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
