/*
 * Builds the bind dialog's confirm handler, which sends both drafts to the view model and then
 * hides the dialog.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal fun bindEmailConfirmAction(
    vm: AuthorViewModel,
    bindEmailDraftState: MutableState<String>,
    bindCodeDraftState: MutableState<String>,
    showBindEmailState: MutableState<Boolean>,
): () -> Unit = {
    vm.bindEmail(bindEmailDraftState.value, bindCodeDraftState.value)
    showBindEmailState.value = false
}
