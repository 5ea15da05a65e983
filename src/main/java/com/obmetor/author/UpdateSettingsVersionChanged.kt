/*
 * Stores the typed version text untrimmed; whitespace is stripped only on save.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class UpdateSettingsVersionChanged(private val version: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(text: String) {
        version.value = text
    }
}
