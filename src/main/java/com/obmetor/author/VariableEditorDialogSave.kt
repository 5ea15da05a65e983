/*
 * Saves the variable under the app's appId using the key, value and note form states, then closes
 * the dialog.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class VariableEditorDialogSave(private val vm: AuthorViewModel, private val app: AuthorApp, private val onDismiss: () -> Unit, private val key: MutableState<String>, private val value: MutableState<String>, private val note: MutableState<String>) : Function0<Unit> {
    override fun invoke() {
        // onDismiss runs right after the request is issued, not after it succeeds.
        vm.saveVariable(app.appId, key.value, value.value, note.value); onDismiss()
    }
}
