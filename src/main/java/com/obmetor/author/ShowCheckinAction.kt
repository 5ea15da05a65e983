/*
 * Callback that only sets the check-in flag state to true.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class ShowCheckinAction(private val state: MutableState<Boolean>) : Function0<Unit> {
    override operator fun invoke() {
        state.value = true
    }
}
