/*
 * Hides the batch panel and submits the selected ids with action "bind_device_on"; an empty
 * selection is still sent, as an empty list.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class BatchBindDeviceOnAction(
    private val vm: AuthorViewModel,
    private val showBatchAction: MutableState<Boolean>,
    private val selectedCardIds: MutableState<Set<Int>>
) : () -> Unit {
    override fun invoke() {
        showBatchAction.value = false
        vm.batchCardAction(selectedCardIds.value.toList(), "bind_device_on")
        selectedCardIds.value = emptySet()
    }
}
