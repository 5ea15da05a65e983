/*
 * Function object that prefills the email-binding draft with the session's email, or an empty
 * string if there is none. It then clears the code and opens the dialog.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class BindEmailReset(
  private val state: AuthorUiState,
  private val bindEmailDraft: MutableState<String>,
  private val bindCodeDraft: MutableState<String>,
  private val showBindEmail: MutableState<Boolean>
) : () -> Unit {
  override fun invoke() {
    bindEmailDraft.value = state.session?.email.orEmpty()
    bindCodeDraft.value = ""
    showBindEmail.value = true
  }
}
