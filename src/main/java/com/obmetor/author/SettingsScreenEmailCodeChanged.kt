package com.obmetor.author

import androidx.compose.runtime.MutableState

/**
 * Pasting "12a345 6789" yields "123456", matching the six-character check.
 */
internal class SettingsScreenEmailCodeChanged(private val emailCode: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(text: String) {
        // Only digits, at most six of them.
        emailCode.value = text.filter { it.isDigit() }.take(6)
    }
}
