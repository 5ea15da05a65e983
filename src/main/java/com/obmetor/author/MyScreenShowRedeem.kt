/*
 * Click callback that only sets the given Boolean state to true.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class MyScreenShowRedeem(private val state: MutableState<Boolean>) : Function0<Unit> {
    override operator fun invoke() {
        state.value = true
    }
}
