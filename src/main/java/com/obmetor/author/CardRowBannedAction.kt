/*
 * Reports the status string "banned" through the supplied status callback.
 */
package com.obmetor.author

internal class CardRowBannedAction(
    private val onStatus: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onStatus("banned")
    }
}
