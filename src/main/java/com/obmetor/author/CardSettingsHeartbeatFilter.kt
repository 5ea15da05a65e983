/*
 * Stores only the digits of the typed text, so "3a0" becomes "30". Empty text makes saving fall
 * back to the app's value.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class CardSettingsHeartbeatFilter(
    private val heartbeat: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        heartbeat.value = it.filter(Char::isDigit)
    }
}
