/*
 * Copies the current generated keys to the clipboard as one text, one key per line.
 */
package com.obmetor.author

import androidx.compose.runtime.State
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

internal class AuthorAppCopyKeysAction(
    private val clipboard: ClipboardManager,
    private val state: State<AuthorUiState>,
) : () -> Unit {
    override fun invoke() {
        // The state is read on each call, and an empty key list copies empty text.
        clipboard.setText(AnnotatedString(state.value.generatedKeys.joinToString("\n")))
    }
}
