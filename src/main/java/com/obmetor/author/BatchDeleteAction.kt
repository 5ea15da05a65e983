/*
 * Closes the batch panel, asks the view model to apply "delete" to every selected id, and resets
 * the selection to empty.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class BatchDeleteAction(
    private val vm: AuthorViewModel,
    private val showBatchAction: MutableState<Boolean>,
    private val selectedCardIds: MutableState<Set<Int>>
) : () -> Unit {
    override fun invoke() {
        showBatchAction.value = false
        vm.batchCardAction(selectedCardIds.value.toList(), "delete")
        selectedCardIds.value = emptySet()
    }
}
