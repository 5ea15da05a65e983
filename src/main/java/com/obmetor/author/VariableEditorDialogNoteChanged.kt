/*
 * Keeps only the first 200 characters, so longer pasted text is silently cut off.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class VariableEditorDialogNoteChanged(private val note: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(text: String) {
        note.value = text.take(200)
    }
}
