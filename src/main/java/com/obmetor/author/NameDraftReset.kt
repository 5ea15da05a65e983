/*
 * Function object that prefills the name draft with the display name, else the username, else an
 * empty string, and then shows the name dialog.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class NameDraftReset(
  private val state: AuthorUiState,
  private val nameDraft: MutableState<String>,
  private val showName: MutableState<Boolean>
) : () -> Unit {
  override fun invoke() {
    nameDraft.value = state.session?.displayName ?: state.session?.username ?: ""
    showName.value = true
  }
}
