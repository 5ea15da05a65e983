/*
 * Callback that reads three form states at invoke time and passes them to onCreate.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class CreateAppAction(private val onCreate: Function3<String, Int, Boolean, Unit>, private val name: MutableState<String>, private val maxDevices: MutableState<String>, private val bindDevice: MutableState<Boolean>) : Function0<Unit> {
    override operator fun invoke() {
        // The name is trimmed, and a non-integer count such as "3a" becomes 1.
        onCreate(name.value.trim(), maxDevices.value.toIntOrNull() ?: 1, bindDevice.value)
    }
}
