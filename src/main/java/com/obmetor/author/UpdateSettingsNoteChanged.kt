/*
 * Stores the typed update note as-is; trimming happens only when settings are saved.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class UpdateSettingsNoteChanged(private val note: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(text: String) {
        note.value = text
    }
}
