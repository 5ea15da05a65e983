/*
 * Builds the name dialog's save handler.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal fun saveDisplayNameAction(
    vm: AuthorViewModel,
    nameDraftState: MutableState<String>,
    showNameState: MutableState<Boolean>,
): () -> Unit = {
    if (nameDraftState.value.isNotBlank()) {
        // A blank draft does nothing and keeps the dialog open. Otherwise " ab " is saved as "ab".
        vm.updateDisplayName(nameDraftState.value.trim())
        showNameState.value = false
    }
}
