/*
 * Hides the name dialog and leaves the name draft as it is.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal fun dismissNameAction(showNameState: MutableState<Boolean>): () -> Unit = {
    showNameState.value = false
}
