/*
 * Copies each toggle value into the pause-on-app-disabled state; the save action sends it as 1 or
 * 0.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class CardSettingsPauseDisabledHandler(
    private val pauseDisabled: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        pauseDisabled.value = it
    }
}
