/*
 * Hides the batch-action panel and leaves the current card selection as it is.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class CloseBatchActionAction(
    private val showBatchAction: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() { showBatchAction.value = false }
}
