/*
 * Hides the bind email dialog without clearing either draft.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal fun dismissBindEmailAction(showBindEmailState: MutableState<Boolean>): () -> Unit = {
    showBindEmailState.value = false
}
