/*
 * Copies each toggle value into the web-unbind state; the save action sends it as 1 or 0.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class CardSettingsWebUnbindHandler(
    private val webUnbind: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        webUnbind.value = it
    }
}
