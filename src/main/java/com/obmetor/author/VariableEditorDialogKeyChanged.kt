package com.obmetor.author

import androidx.compose.runtime.MutableState

/**
 * Pasting "api_key2" yields "apikey"; digits and underscores are dropped.
 */
internal class VariableEditorDialogKeyChanged(private val key: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(text: String) {
        // Keys keep only ASCII letters, at most 64 of them.
        key.value = text.filter { it in 'A'..'Z' || it in 'a'..'z' }.take(64)
    }
}
