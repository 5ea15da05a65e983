/*
 * Hides the batch panel, sends the selected ids as a list with action "bind_device_off", then
 * clears the selection.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class BatchBindDeviceOffAction(
    private val vm: AuthorViewModel,
    private val showBatchAction: MutableState<Boolean>,
    private val selectedCardIds: MutableState<Set<Int>>
) : () -> Unit {
    override fun invoke() {
        showBatchAction.value = false
        vm.batchCardAction(selectedCardIds.value.toList(), "bind_device_off")
        selectedCardIds.value = emptySet()
    }
}
