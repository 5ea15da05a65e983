/*
 * Stores only the digits of the typed text, so "5x" becomes "5". Empty text makes saving fall back
 * to the app's value.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class CardSettingsMaxDevicesFilter(
    private val maxDevices: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        maxDevices.value = it.filter(Char::isDigit)
    }
}
