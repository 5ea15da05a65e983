/*
 * Clears the batch awaiting deletion, cancelling the pending delete without calling the view
 * model.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class BatchHistoryCancelDeleteAction(
    private val pendingDelete: MutableState<BatchItem?>,
) : () -> Unit {
    override fun invoke() {
        pendingDelete.value = null
    }
}
