/*
 * Copies each toggle value into the self-unbind state; the save action sends it as 1 or 0.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class CardSettingsSelfUnbindHandler(
    private val selfUnbind: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        selfUnbind.value = it
    }
}
