/*
 * Text-change handler that stores the typed confirmation unchanged in the shared confirm-password
 * state.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class SettingsScreenConfirmPasswordChanged(private val confirmPassword: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(text: String) {
        confirmPassword.value = text
    }
}
