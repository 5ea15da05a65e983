/*
 * Builds a settings map from the edited form states and sends it to the view model with the app id
 * in a single save call. Text fields are parsed as integers, and the app's current value is used
 * when a field is blank or not a number. Booleans are sent as 1 or 0, and the device mode string
 * is sent as it is.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class CardSettingsSaveAction(
    private val vm: AuthorViewModel,
    private val app: AuthorApp,
    private val maxDevices: MutableState<String>,
    private val cooldown: MutableState<String>,
    private val heartbeat: MutableState<String>,
    private val heartbeatEnabled: MutableState<Boolean>,
    private val deviceMode: MutableState<String>,
    private val selfUnbind: MutableState<Boolean>,
    private val webUnbind: MutableState<Boolean>,
    private val pauseBan: MutableState<Boolean>,
    private val pauseDisabled: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // toIntOrNull returns null for "", "12a" or an overflowing "99999999999", so that key
        // keeps the app's stored value. The cooldown text is used the same way, though no digit
        // filter for it appears here.
        vm.saveAppSettings(app.id, mapOf(
            "max_devices" to (maxDevices.value.toIntOrNull() ?: app.maxDevices),
            "unbind_cooldown_hours" to (cooldown.value.toIntOrNull() ?: app.unbindCooldownHours),
            "heartbeat_interval" to (heartbeat.value.toIntOrNull() ?: app.heartbeatInterval),
            "heartbeat_enabled" to (if (heartbeatEnabled.value) 1 else 0),
            "device_mode" to deviceMode.value,
            "self_unbind" to (if (selfUnbind.value) 1 else 0),
            "web_unbind" to (if (webUnbind.value) 1 else 0),
            "pause_on_card_ban" to (if (pauseBan.value) 1 else 0),
            "pause_on_app_disabled" to (if (pauseDisabled.value) 1 else 0),
        ))
    }
}
