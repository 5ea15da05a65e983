/*
 * Stores the variable value exactly as typed, with no filtering or length cap.
 */
package com.obmetor.author

import androidx.compose.runtime.MutableState

internal class VariableEditorDialogValueChanged(private val value: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(text: String) {
        value.value = text
    }
}
