/*
 * Sets the device mode state to "any", overwriting any previous mode.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class CardSettingsDeviceModeAnyAction(
    private val deviceMode: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        deviceMode.value = "any"
    }
}
