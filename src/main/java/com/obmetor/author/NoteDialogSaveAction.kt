/*
 * Passes the current note, trimmed of surrounding whitespace, to the save callback.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class NoteDialogSaveAction(
    private val onSave: (String) -> Unit,
    private val note: MutableState<String>,
) : () -> Unit {
    override fun invoke() { onSave(note.value.trim()) }
}
