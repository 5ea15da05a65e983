/*
 * Stores the typed new password as-is; length and match rules are checked only on submit.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class SettingsScreenNewPasswordChanged(private val newPassword: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(text: String) {
        newPassword.value = text
    }
}
