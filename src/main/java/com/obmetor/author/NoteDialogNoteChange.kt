/*
 * Copies each edit of the note text straight into shared state.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class NoteDialogNoteChange(
    private val note: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) { note.value = text }
}
