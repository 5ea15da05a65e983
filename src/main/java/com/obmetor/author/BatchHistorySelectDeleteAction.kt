/*
 * Marks a batch as pending deletion. The cancel and confirm actions later reset this same state to
 * null.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class BatchHistorySelectDeleteAction(
    private val batch: BatchItem,
    private val pendingDelete: MutableState<BatchItem?>,
) : () -> Unit {
    override fun invoke() {
        pendingDelete.value = batch
    }
}
