/*
 * Stores the typed update URL untrimmed; whitespace is stripped only on save.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class UpdateSettingsUrlChanged(private val url: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(text: String) {
        url.value = text
    }
}
