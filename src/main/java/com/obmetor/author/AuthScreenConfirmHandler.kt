/*
 * Stores every string it receives into the given mutable state, replacing the previous value.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class AuthScreenConfirmHandler(
    private val confirm: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        confirm.value = it
    }
}
