/*
 * Closes the batch panel, runs the view model's batch action "unbind" on the selected ids, and
 * empties the selection afterwards.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class BatchUnbindAction(
    private val vm: AuthorViewModel,
    private val showBatchAction: MutableState<Boolean>,
    private val selectedCardIds: MutableState<Set<Int>>
) : () -> Unit {
    override fun invoke() {
        showBatchAction.value = false
        vm.batchCardAction(selectedCardIds.value.toList(), "unbind")
        selectedCardIds.value = emptySet()
    }
}
