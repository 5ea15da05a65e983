/*
 * Reports the status string "active" through the supplied status callback.
 */
package com.obmetor.author

internal class CardRowActiveAction(
    private val onStatus: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onStatus("active")
    }
}
