/*
 * Text-change handler that stores the typed current password unchanged in its shared state.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class SettingsScreenCurrentPasswordChanged(private val currentPassword: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(text: String) {
        currentPassword.value = text
    }
}
