/*
 * Handler that switches the shared password-visibility flag off, whatever its current value.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class SettingsScreenHidePassword(private val showPassword: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        showPassword.value = false
    }
}
