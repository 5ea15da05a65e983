/*
 * Copies each toggle value into the heartbeat-enabled state; the save action sends it as 1 or 0.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class CardSettingsHeartbeatEnabledHandler(
    private val heartbeatEnabled: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        heartbeatEnabled.value = it
    }
}
