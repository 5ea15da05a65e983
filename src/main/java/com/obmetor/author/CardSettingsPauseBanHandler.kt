/*
 * Copies each toggle value into the pause-on-card-ban state; the save action sends it as 1 or 0.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class CardSettingsPauseBanHandler(
    private val pauseBan: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        pauseBan.value = it
    }
}
