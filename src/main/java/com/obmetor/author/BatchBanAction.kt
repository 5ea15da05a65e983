/*
 * Hides the batch panel, passes every selected id to the view model with action "ban", then
 * empties the selection.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class BatchBanAction(
    private val vm: AuthorViewModel,
    private val showBatchAction: MutableState<Boolean>,
    private val selectedCardIds: MutableState<Set<Int>>
) : () -> Unit {
    override fun invoke() {
        showBatchAction.value = false
        vm.batchCardAction(selectedCardIds.value.toList(), "ban")
        selectedCardIds.value = emptySet()
    }
}
