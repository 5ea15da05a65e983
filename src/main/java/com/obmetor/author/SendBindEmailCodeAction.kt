/*
 * Requests a code for the current email draft and leaves the dialog open.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal fun sendBindEmailCodeAction(
    vm: AuthorViewModel,
    bindEmailDraftState: MutableState<String>,
): () -> Unit = {
    vm.sendBindEmailCode(bindEmailDraftState.value)
}
