/*
 * Hides the batch panel, hands the selected ids to the view model with action "unban", then clears
 * them so no card stays selected.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class BatchUnbanAction(
    private val vm: AuthorViewModel,
    private val showBatchAction: MutableState<Boolean>,
    private val selectedCardIds: MutableState<Set<Int>>
) : () -> Unit {
    override fun invoke() {
        showBatchAction.value = false
        vm.batchCardAction(selectedCardIds.value.toList(), "unban")
        selectedCardIds.value = emptySet()
    }
}
