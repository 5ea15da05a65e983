/*
 * Stores each edit of the bind email with surrounding whitespace trimmed.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal fun bindEmailDraftChangeAction(bindEmailDraftState: MutableState<String>): (String) -> Unit = {
    bindEmailDraftState.value = it.trim()
}
