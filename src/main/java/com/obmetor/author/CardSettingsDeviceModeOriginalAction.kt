/*
 * Sets the device mode state to "original", overwriting any previous mode.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class CardSettingsDeviceModeOriginalAction(
    private val deviceMode: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        deviceMode.value = "original"
    }
}
