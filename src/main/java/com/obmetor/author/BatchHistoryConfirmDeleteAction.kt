/*
 * Confirms a batch deletion. It clears the pending selection, then asks the view model to delete
 * by app id and batch number.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class BatchHistoryConfirmDeleteAction(
    private val vm: AuthorViewModel,
    private val appId: String,
    private val batch: BatchItem,
    private val pendingDelete: MutableState<BatchItem?>,
) : () -> Unit {
    override fun invoke() {
        pendingDelete.value = null
        vm.deleteBatch(appId, batch.batchNo)
    }
}
